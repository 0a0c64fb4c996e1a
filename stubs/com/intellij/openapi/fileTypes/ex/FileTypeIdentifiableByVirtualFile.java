// Stand-in for the host platform's FileTypeIdentifiableByVirtualFile: a file type that recognises its files by looking at them (e.g. by name).
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileTypeIdentifiableByVirtualFile extends FileType {
  boolean isMyFileType(@NotNull VirtualFile file);
}
