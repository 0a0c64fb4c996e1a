// Stand-in for the Kotlin plug-in's KtObjectDeclaration: an object or companion object.
package org.jetbrains.kotlin.psi;

public interface KtObjectDeclaration extends KtClassOrObject {
}
