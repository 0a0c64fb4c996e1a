// Stand-in for the Kotlin plug-in's KtStatementExpression: an expression that stands only as a statement (such as a declaration or loop).
package org.jetbrains.kotlin.psi;

public interface KtStatementExpression extends KtElement {
}
