package com.intellij.javascript;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

/**
 * References in JavaScript string literals; here the rule that tells a jQuery HTML string from a selector.
 */
public final class JavaScriptReferenceContributor {
  private JavaScriptReferenceContributor() {
  }

  /**
   * Whether a string literal (its text, quotes included) passed to jQuery is HTML that builds elements rather than a
   * selector: its value starts with a tag, leading whitespace aside.
   */
  public static boolean isRawHtmlJQuery(@NotNull String literalText) {
    return StringUtil.unquoteString(literalText).trim().startsWith("<");
  }
}
