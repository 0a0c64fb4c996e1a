// Stand-in for the Kotlin plug-in's KtWhenEntry: one branch of a when expression.
package org.jetbrains.kotlin.psi;

public interface KtWhenEntry extends KtElement {
}
