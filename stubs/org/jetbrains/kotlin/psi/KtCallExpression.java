// Stand-in for the Kotlin plug-in's KtCallExpression: a call such as f(x).
package org.jetbrains.kotlin.psi;

public interface KtCallExpression extends KtReferenceExpression {
}
