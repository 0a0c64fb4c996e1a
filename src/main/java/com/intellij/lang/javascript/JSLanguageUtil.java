package com.intellij.lang.javascript;

/**
 * Helpers on JavaScript languages and dialects.
 */
public final class JSLanguageUtil {
  private JSLanguageUtil() {
  }

  /**
   * Marks a dialect whose files are formatted with the JavaScript code style settings.
   */
  public interface JsDialectWithJavaScriptFormatterSettings {
  }
}
