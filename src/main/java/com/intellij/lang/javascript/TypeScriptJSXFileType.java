/*
 * Declares the TypeScript JSX file type, bound to the TYPESCRIPT_JSX language, with a fixed name,
 * a localized description, default extension tsx and its own icon.
 */
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.JavaScriptPsiIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptJSXFileType extends LanguageFileType {
  /**
   * The constructor is private, so this field holds the only instance and callers can compare file
   * types against it directly.
   */
  public final static LanguageFileType INSTANCE = new TypeScriptJSXFileType();

  private TypeScriptJSXFileType() {
    super(JavaScriptSupportLoader.TYPESCRIPT_JSX);
  }

  @NotNull
  @Override
  public String getName() {
    return "TypeScript JSX";
  }

  @NotNull
  @Override
  public String getDescription() {
    return JavaScriptBundle.message("filetype.typescript.jsx.description");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "tsx";
  }

  @Override
  public Icon getIcon() {
    return JavaScriptPsiIcons.FileTypes.TSX;
  }
}
