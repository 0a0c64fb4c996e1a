// Stand-in for the Kotlin plug-in's KtClass: a Kotlin class (not an object).
package org.jetbrains.kotlin.psi;

public interface KtClass extends KtClassOrObject {
}
