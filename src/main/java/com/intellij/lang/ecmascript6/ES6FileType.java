/*
 * Registers the es6 extension as its own file type, bound to the ECMAScript 6 dialect, with a
 * single instance that the platform and callers share.
 */
package com.intellij.lang.ecmascript6;

import com.intellij.icons.AllIcons;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.types.JavaScriptDialectFileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Files of ECMAScript 6 whatever level the project configures (extension "es6").
 */
public final class ES6FileType extends LanguageFileType implements JavaScriptDialectFileType {
  public static final LanguageFileType INSTANCE = new ES6FileType();

  private ES6FileType() {
    super(JavaScriptSupportLoader.ECMA_SCRIPT_6);
  }

  @NotNull
  @Override
  public String getName() {
    // A fixed name, while the description shown to users comes from the bundle.
    return "ECMAScript 6";
  }

  @NotNull
  @Override
  public String getDescription() {
    return JavaScriptBundle.message("filetype.es6.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "es6";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.JavaScript;
  }

  @NotNull
  @Override
  public JSLanguageDialect getDefaultLanguage() {
    // The same dialect the constructor passes on, so the type's language and its default language
    // agree.
    return JavaScriptSupportLoader.ECMA_SCRIPT_6;
  }
}
