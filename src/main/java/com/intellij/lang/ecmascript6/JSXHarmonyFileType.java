/*
 * Registers the jsx extension as a file type on the ECMAScript 6 dialect. It shares the dialect
 * and icon with ES6FileType and differs only in name, description and extension.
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
 * JavaScript files with JSX tags (extension "jsx"), of ECMAScript 6, the level that has JSX.
 */
public final class JSXHarmonyFileType extends LanguageFileType implements JavaScriptDialectFileType {
  /**
   * The only instance, since the constructor is private.
   */
  public static final LanguageFileType INSTANCE = new JSXHarmonyFileType();

  private JSXHarmonyFileType() {
    super(JavaScriptSupportLoader.ECMA_SCRIPT_6);
  }

  @NotNull
  @Override
  public String getName() {
    return "JSX Harmony";
  }

  @NotNull
  @Override
  public String getDescription() {
    return JavaScriptBundle.message("filetype.jsx.harmony.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "jsx";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.JavaScript;
  }

  @NotNull
  @Override
  public JSLanguageDialect getDefaultLanguage() {
    // Matches the dialect given to the constructor; JSX files get no dialect of their own here.
    return JavaScriptSupportLoader.ECMA_SCRIPT_6;
  }
}
