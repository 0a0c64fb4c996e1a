// Stand-in for the Go plug-in's GoDirectiveComment: recognises compiler directives such as //go:generate.
package com.goide.directiveComment;

import com.intellij.psi.PsiComment;
import org.jetbrains.annotations.NotNull;

public final class GoDirectiveComment {
  private GoDirectiveComment() {
  }

  /** A line comment with no space after the slashes that starts with go:, line or export, as Go's directives do. */
  public static boolean isDirectiveComment(@NotNull PsiComment comment) {
    String text = comment.getText();
    return text.startsWith("//go:") || text.startsWith("//line ") || text.startsWith("//export ");
  }
}
