// Stand-in for the Kotlin plug-in's KtBlockExpression: a block of statements in braces.
package org.jetbrains.kotlin.psi;

public interface KtBlockExpression extends KtExpression {
}
