// Stand-in for the host platform's DefaultFileTypeSpecificInputFilter: an index input filter that takes files of the given types.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DefaultFileTypeSpecificInputFilter implements FileBasedIndex.InputFilter {
  private final List<FileType> myFileTypes;

  public DefaultFileTypeSpecificInputFilter(FileType @NotNull ... fileTypes) {
    myFileTypes = List.of(fileTypes);
  }

  @Override
  public boolean acceptInput(@NotNull VirtualFile file) {
    return myFileTypes.contains(file.getFileType());
  }
}
