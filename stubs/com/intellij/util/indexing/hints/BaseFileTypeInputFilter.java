// Stand-in for the host platform's BaseFileTypeInputFilter: an index input filter that decides by file type, and file by file
// where the type leaves it unsure.
package com.intellij.util.indexing.hints;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.util.ThreeState;
import com.intellij.util.indexing.IndexedFile;
import org.jetbrains.annotations.NotNull;

public abstract class BaseFileTypeInputFilter {
  private final FileTypeSubstitutionStrategy myStrategy;

  protected BaseFileTypeInputFilter(@NotNull FileTypeSubstitutionStrategy strategy) {
    myStrategy = strategy;
  }

  public abstract @NotNull ThreeState acceptFileType(@NotNull FileType fileType);

  public boolean slowPathIfFileTypeHintUnsure(@NotNull IndexedFile file) {
    return true;
  }

  /** Whether the file goes into the index: its type decides, else the file itself. */
  public boolean acceptInput(@NotNull IndexedFile file) {
    ThreeState byType = acceptFileType(file.getFile().getFileType());
    return byType == ThreeState.UNSURE ? slowPathIfFileTypeHintUnsure(file) : byType == ThreeState.YES;
  }
}
