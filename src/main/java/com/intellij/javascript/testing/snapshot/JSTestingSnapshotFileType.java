/*
 * Defines a plain-text file type for JavaScript test snapshot files. It uses the "snap" extension,
 * a localized description and display name taken from JavaScriptBundle, and the Jest snapshot
 * icon.
 */
package com.intellij.javascript.testing.snapshot;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;

import icons.JavaScriptLanguageIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

final class JSTestingSnapshotFileType extends LanguageFileType {

  /**
   * The extension is stored without a leading dot.
   */
  private static final @NotNull String DEFAULT_SNAPSHOT_FILE_EXT = "snap";

  private JSTestingSnapshotFileType() {
    super(PlainTextLanguage.INSTANCE, true);
  }

  @Override
  public @NotNull String getName() {
    return "JavaScript Testing Snapshot";
  }

  @Override
  public @NotNull String getDescription() {
    return JavaScriptBundle.message("filetype.js.testing.snapshot.description");
  }

  @Override
  public @Nls @NotNull String getDisplayName() {
    return JavaScriptBundle.message("filetype.js.testing.snapshot.display.name");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return DEFAULT_SNAPSHOT_FILE_EXT;
  }

  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.FileTypes.JestSnapshot;
  }
}
