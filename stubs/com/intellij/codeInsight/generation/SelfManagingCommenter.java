// Stand-in for the host platform's SelfManagingCommenter: a commenter that places comments itself.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only two of the platform interface's methods are declared here.
 */
public interface SelfManagingCommenter<T extends CommenterDataHolder> {
  @Nullable T createLineCommentingState(int startLine, int endLine, @NotNull Document document, @NotNull PsiFile file);

  @NotNull TextRange insertBlockComment(int startOffset, int endOffset, @NotNull Document document, @Nullable T data);
}
