// Stand-in for the Go plug-in's GoDocumentationProvider: the comments that document a Go declaration.
package com.goide.documentation;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoDocumentationProvider {
  private GoDocumentationProvider() {
  }

  /** The comment lines right above the element, with no blank line between them and the element. */
  public static @NotNull List<PsiComment> getCommentsForElement(@Nullable PsiElement element) {
    return getUpperCommentsForElement(element, true);
  }

  public static @NotNull List<PsiComment> getUpperCommentsForElement(@Nullable PsiElement element, boolean skipDirectives) {
    List<PsiComment> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement sibling = element.getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
      if (sibling instanceof PsiComment comment) result.add(comment);
      else if (!(sibling instanceof PsiWhiteSpace) || countNewLines(sibling.getText()) > 1) break;
    }
    Collections.reverse(result);
    return result;
  }

  /** The comments after the element on its last line. */
  public static @NotNull List<PsiComment> getAfterCommentsForElement(@Nullable PsiElement element) {
    List<PsiComment> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement sibling = element.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
      if (sibling instanceof PsiComment comment) result.add(comment);
      else if (!(sibling instanceof PsiWhiteSpace) || countNewLines(sibling.getText()) > 0) break;
    }
    return result;
  }

  /** The text of the comments without their // or /* markers, one comment a line. */
  public static @NotNull String getCommentText(@NotNull List<? extends PsiComment> comments, boolean withHtml) {
    StringBuilder result = new StringBuilder();
    for (PsiComment comment : comments) {
      String text = comment.getText();
      if (text.startsWith("//")) text = text.substring(2);
      else if (text.startsWith("/*") && text.endsWith("*/") && text.length() >= 4) text = text.substring(2, text.length() - 2);
      if (result.length() > 0) result.append('\n');
      result.append(text.startsWith(" ") ? text.substring(1) : text);
    }
    return result.toString();
  }

  private static int countNewLines(@NotNull String text) {
    return (int)text.chars().filter(c -> c == '\n').count();
  }
}
