// Stand-in for the host platform's FileDocumentManager: one Document per file (created from its text on first request),
// saved back to the file on saveDocument/saveAllDocuments.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import host.PlainDocument;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();
  private final Map<VirtualFile, Document> myDocuments = new ConcurrentHashMap<>();
  private final Map<Document, VirtualFile> myFiles = Collections.synchronizedMap(new IdentityHashMap<>());
  private final Map<Document, Long> mySavedStamps = Collections.synchronizedMap(new IdentityHashMap<>());

  public static @NotNull FileDocumentManager getInstance() {
    return ourInstance;
  }

  public @Nullable Document getDocument(@NotNull VirtualFile file) {
    Document document = myDocuments.get(file);
    if (document != null) return document;
    if (file.isDirectory()) return null;
    String text;
    try {
      text = file instanceof LightVirtualFile ? ((LightVirtualFile)file).getContent().toString() : VfsUtilCore.loadText(file);
    }
    catch (IOException e) {
      return null;
    }
    // a binary file has no document; a file of no known type is taken as text unless it holds NUL characters
    boolean binary = file.getFileType() == com.intellij.openapi.fileTypes.UnknownFileType.INSTANCE ? text.indexOf('\0') >= 0
                                                                                                   : file.getFileType().isBinary();
    if (binary && !(file instanceof LightVirtualFile)) return null;
    synchronized (this) {
      document = myDocuments.get(file);
      if (document == null) {
        document = new PlainDocument(text);
        // This stub keeps documents for good, while the platform holds unmodified ones weakly so
        // they can be collected and read again.
        myDocuments.put(file, document);
        myFiles.put(document, file);
        mySavedStamps.put(document, document.getModificationStamp());
      }
    }
    return document;
  }

  public @Nullable Document getCachedDocument(@NotNull VirtualFile file) {
    return myDocuments.get(file);
  }

  public @Nullable VirtualFile getFile(@NotNull Document document) {
    return myFiles.get(document);
  }

  public boolean isDocumentUnsaved(@NotNull Document document) {
    Long saved = mySavedStamps.get(document);
    return saved != null && saved != document.getModificationStamp();
  }

  public boolean isFileModified(@NotNull VirtualFile file) {
    Document document = myDocuments.get(file);
    return document != null && isDocumentUnsaved(document);
  }

  public @NotNull Document @NotNull [] getUnsavedDocuments() {
    List<Document> result = new ArrayList<>();
    for (Document document : myDocuments.values()) {
      if (isDocumentUnsaved(document)) result.add(document);
    }
    return result.toArray(new Document[0]);
  }

  public void saveDocument(@NotNull Document document) {
    VirtualFile file = myFiles.get(document);
    if (file == null || !file.isValid() || !isDocumentUnsaved(document)) return;
    try {
      if (file instanceof LightVirtualFile) ((LightVirtualFile)file).setContent(this, document.getText(), false);
      else VfsUtil.saveText(file, document.getText());
      mySavedStamps.put(document, document.getModificationStamp());
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public void saveDocumentAsIs(@NotNull Document document) {
    saveDocument(document);
  }

  public void saveAllDocuments() {
    for (Document document : getUnsavedDocuments()) saveDocument(document);
  }

  public void reloadFromDisk(@NotNull Document document) {
    VirtualFile file = myFiles.get(document);
    if (file == null) return;
    try {
      document.setText(VfsUtilCore.loadText(file));
      mySavedStamps.put(document, document.getModificationStamp());
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public void reloadFiles(VirtualFile @NotNull ... files) {
    for (VirtualFile file : files) {
      Document document = myDocuments.get(file);
      if (document != null) reloadFromDisk(document);
    }
  }

  /**
   * With no detected separator the platform falls back to the project's code style setting; this
   * stub always gives "\n" and ignores the project.
   */
  public @NotNull String getLineSeparator(@Nullable VirtualFile file, @Nullable com.intellij.openapi.project.Project project) {
    String separator = file == null ? null : file.getDetectedLineSeparator();
    return separator != null ? separator : "\n";
  }
}
