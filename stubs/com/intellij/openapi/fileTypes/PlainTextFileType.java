// Stand-in for the host platform's PlainTextFileType: plain text files.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.util.IconLoader;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class PlainTextFileType extends LanguageFileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  private PlainTextFileType() {
    super(PlainTextLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "PLAIN_TEXT";
  }

  @Override
  public @NotNull String getDescription() {
    return "Plain text";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "txt";
  }

  /**
   * A blank icon in this stub; the platform shows its plain text file icon.
   */
  @Override
  public Icon getIcon() {
    return IconLoader.blank(16, 16);
  }
}
