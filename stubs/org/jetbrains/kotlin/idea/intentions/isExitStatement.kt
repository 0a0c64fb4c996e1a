// Stand-in for the Kotlin plug-in's isExitStatement: whether an expression is a return, throw, break or continue.
package org.jetbrains.kotlin.idea.intentions

import org.jetbrains.kotlin.psi.KtExpression

private val EXIT_KEYWORD = Regex("^(return|throw|break|continue)\\b")

fun KtExpression.isExitStatement(): Boolean = EXIT_KEYWORD.containsMatchIn(text.trimStart())
