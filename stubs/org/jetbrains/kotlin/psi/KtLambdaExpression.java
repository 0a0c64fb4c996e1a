// Stand-in for the Kotlin plug-in's KtLambdaExpression: a lambda in braces.
package org.jetbrains.kotlin.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface KtLambdaExpression extends KtExpression {
  @NotNull KtFunctionLiteral getFunctionLiteral();

  @NotNull List<KtParameter> getValueParameters();

  @NotNull ASTNode getLeftCurlyBrace();
}
