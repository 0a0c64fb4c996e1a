// Stand-in for the Kotlin plug-in's KtNameReferenceExpression: a simple name that refers to a declaration.
package org.jetbrains.kotlin.psi;

public interface KtNameReferenceExpression extends KtReferenceExpression {
}
