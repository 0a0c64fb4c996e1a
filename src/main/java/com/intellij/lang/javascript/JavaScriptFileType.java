/*
 * Describes plain JavaScript files to the platform through one shared instance tied to
 * JavascriptLanguage, with a fixed name, the "js" extension, an icon and a localized description
 * taken from JavaScriptBundle.
 */
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;
import icons.JavaScriptPsiIcons;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

/**
 * File type of plain JavaScript files (.js).
 */
public final class JavaScriptFileType extends LanguageFileType {
  public static final JavaScriptFileType INSTANCE = new JavaScriptFileType();

  private JavaScriptFileType() {
    super(JavascriptLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    // A fixed string, unlike the description below, which comes from the bundle.
    return "JavaScript";
  }

  @NotNull
  @Override
  public String getDescription() {
    return JavaScriptBundle.message("filetype.javascript.description");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "js";
  }

  @Override
  public Icon getIcon() {
    return JavaScriptPsiIcons.FileTypes.JavaScriptFile;
  }
}
