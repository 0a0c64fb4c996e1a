// Stand-in for the Kotlin plug-in's KtTypeReference: a type written in Kotlin code.
package org.jetbrains.kotlin.psi;

public interface KtTypeReference extends KtElement {
}
