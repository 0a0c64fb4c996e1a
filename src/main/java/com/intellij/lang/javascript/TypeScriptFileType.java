/*
 * Declares the TypeScript file type, bound to the TYPESCRIPT language, with a fixed name, a
 * localized description, default extension ts and its own icon.
 */
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.JavaScriptPsiIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptFileType extends LanguageFileType {
  /**
   * The constructor is private, so this is the only instance and callers can compare against it
   * directly.
   */
  public static final LanguageFileType INSTANCE = new TypeScriptFileType();

  private TypeScriptFileType() {
    super(JavaScriptSupportLoader.TYPESCRIPT);
  }

  @NotNull
  @Override
  public String getName() {
    return "TypeScript";
  }

  @NotNull
  @Override
  public String getDescription() {
    return JavaScriptBundle.message("filetype.typescript.description");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "ts";
  }

  @Override
  public Icon getIcon() {
    return JavaScriptPsiIcons.FileTypes.TypeScriptFile;
  }
}
