package com.intellij.lang.javascript.flow;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * The "@flow" marker that opts a file in to Flow's checks: it stands in one of the comments before the file's first code.
 */
public final class FlowJSAnnotation {
  private static final String FLOW_ANNOTATION = "@flow";

  private FlowJSAnnotation() {
  }

  public static boolean hasFlowAnnotation(@NotNull PsiFile file) {
    return hasFlowAnnotation(file.getText());
  }

  static boolean hasFlowAnnotation(@NotNull CharSequence text) {
    int i = 0;
    int length = text.length();
    while (i < length) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      int end;
      if (c == '/' && i + 1 < length && text.charAt(i + 1) == '/') {
        end = indexOf(text, "\n", i + 2);
      }
      else if (c == '/' && i + 1 < length && text.charAt(i + 1) == '*') {
        end = indexOf(text, "*/", i + 2);
      }
      else {
        return false;
      }
      if (containsAnnotation(text.subSequence(i + 2, end).toString())) return true;
      i = end + (text.charAt(i + 1) == '*' ? 2 : 0);
    }
    return false;
  }

  private static int indexOf(@NotNull CharSequence text, @NotNull String what, int from) {
    int index = text.toString().indexOf(what, from);
    return index < 0 ? text.length() : index;
  }

  /** "@flow" as a word of its own: "@flow strict" counts, "@flowtype" does not. */
  private static boolean containsAnnotation(@NotNull String comment) {
    int index = comment.indexOf(FLOW_ANNOTATION);
    while (index >= 0) {
      int after = index + FLOW_ANNOTATION.length();
      if (after == comment.length() || !Character.isLetterOrDigit(comment.charAt(after))) return true;
      index = comment.indexOf(FLOW_ANNOTATION, after);
    }
    return false;
  }
}
