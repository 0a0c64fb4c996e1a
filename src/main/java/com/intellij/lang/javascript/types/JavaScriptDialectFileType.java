package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.JSLanguageDialect;
import org.jetbrains.annotations.NotNull;

/**
 * A file type whose files are of one JavaScript dialect unless something else says otherwise.
 */
public interface JavaScriptDialectFileType {
  @NotNull
  JSLanguageDialect getDefaultLanguage();
}
