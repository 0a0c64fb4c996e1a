// Stand-in for the Kotlin plug-in's KtDeclaration: a Kotlin declaration (class, object, function, property) with its KDoc comment.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiComment;
import org.jetbrains.annotations.Nullable;

public interface KtDeclaration extends KtExpression {
  @Nullable PsiComment getDocComment();
}
