// Stand-in for the CSS plug-in's CssResolveUtil: the class names of a class attribute's (or like) text.
package com.intellij.psi.css.util;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.PairConsumer;
import org.jetbrains.annotations.NotNull;

public final class CssResolveUtil {
  private CssResolveUtil() {
  }

  /** Each whitespace-separated class name of the text, with its range in the text. */
  public static void consumeClassNames(@NotNull String classNames, @NotNull PsiElement element, @NotNull PairConsumer<String, TextRange> consumer) {
    int i = 0;
    while (i < classNames.length()) {
      if (Character.isWhitespace(classNames.charAt(i))) {
        i++;
        continue;
      }
      int start = i;
      while (i < classNames.length() && !Character.isWhitespace(classNames.charAt(i))) i++;
      consumer.consume(classNames.substring(start, i), new TextRange(start, i));
    }
  }
}
