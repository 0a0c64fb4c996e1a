package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript language, root of all JavaScript dialects: a dialect built on another base registers itself here too.
 */
public final class JavascriptLanguage extends JSLanguageDialect {
  public static final JavascriptLanguage INSTANCE = new JavascriptLanguage();

  private JavascriptLanguage() {
    super("JavaScript", DialectOptionHolder.JS_1_5, "text/javascript", "application/javascript");
  }

  @Override
  public @NotNull String getDisplayName() {
    return "JavaScript";
  }

  @Override
  public LanguageFileType getAssociatedFileType() {
    return JavaScriptFileType.INSTANCE;
  }
}
