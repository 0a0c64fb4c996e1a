// Stand-in for the Kotlin plug-in's KtDeclaration: a Kotlin declaration (class, object, function, property) with its KDoc comment.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiComment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.kotlin.lexer.KtModifierKeywordToken;

public interface KtDeclaration extends KtExpression {
  @Nullable PsiComment getDocComment();

  boolean hasModifier(@NotNull KtModifierKeywordToken modifier);
}
