// Stand-in for the host platform's FileDocumentContentImpl: a diff side showing a file through its document.
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class FileDocumentContentImpl implements DocumentContent, FileContent {
  private final Document myDocument;
  private final VirtualFile myFile;

  public FileDocumentContentImpl(@NotNull Document document, @NotNull VirtualFile file) {
    myDocument = document;
    myFile = file;
  }

  @Override
  public @NotNull Document getDocument() {
    return myDocument;
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  @Override
  public FileType getContentType() {
    return myFile.getFileType();
  }

  @Override
  public String getText() {
    return myDocument.getText();
  }
}
