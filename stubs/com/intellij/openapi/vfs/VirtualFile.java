// Stand-in for the host platform's VirtualFile: a file or folder as the IDE sees it (see host.LocalVirtualFile for files on disk).
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
  /** The property a rename changes (see VFilePropertyChangeEvent). */
  public static final String PROP_NAME = "name";
  private Charset myCharset;

  public abstract @NotNull String getName();

  public @NotNull CharSequence getNameSequence() {
    return getName();
  }

  public abstract @NotNull VirtualFileSystem getFileSystem();

  public abstract @NotNull String getPath();

  public @NotNull String getUrl() {
    return VirtualFileManager.constructUrl(getFileSystem().getProtocol(), getPath());
  }

  public @NotNull String getPresentableUrl() {
    return getPath();
  }

  public @NotNull String getPresentableName() {
    return getName();
  }

  public @Nullable String getExtension() {
    String name = getName();
    int index = name.lastIndexOf('.');
    return index < 0 ? null : name.substring(index + 1);
  }

  public @NotNull String getNameWithoutExtension() {
    String name = getName();
    int index = name.lastIndexOf('.');
    return index < 0 ? name : name.substring(0, index);
  }

  public abstract boolean isWritable();

  /**
   * This stub does nothing, so the file keeps its writability, while the platform's base
   * VirtualFile throws IOException.
   */
  public void setWritable(boolean writable) throws IOException {
  }

  public abstract boolean isDirectory();

  public boolean is(@NotNull Object property) {
    return false;
  }

  public abstract boolean isValid();

  public boolean exists() {
    return isValid();
  }

  public boolean isInLocalFileSystem() {
    return false;
  }

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public @Nullable VirtualFile findChild(@NotNull String name) {
    VirtualFile[] children = getChildren();
    if (children == null) return null;
    for (VirtualFile child : children) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public @Nullable VirtualFile findFileByRelativePath(@NotNull String relPath) {
    VirtualFile file = this;
    for (String part : relPath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  public @NotNull VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
    // This stub's base class throws for every create, delete, rename and move, whereas the
    // platform's VirtualFile hands these calls to its file system.
    throw new IOException("cannot create " + name + " in " + getPath());
  }

  public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
    throw new IOException("cannot create " + name + " in " + getPath());
  }

  public @NotNull VirtualFile findOrCreateChildData(Object requestor, @NotNull String name) throws IOException {
    VirtualFile child = findChild(name);
    return child != null ? child : createChildData(requestor, name);
  }

  public void delete(Object requestor) throws IOException {
    throw new IOException("cannot delete " + getPath());
  }

  public void rename(Object requestor, @NotNull String newName) throws IOException {
    throw new IOException("cannot rename " + getPath());
  }

  public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
    throw new IOException("cannot move " + getPath());
  }

  public @NotNull VirtualFile copy(Object requestor, @NotNull VirtualFile newParent, @NotNull String copyName) throws IOException {
    VirtualFile copy = newParent.createChildData(requestor, copyName);
    copy.setBinaryContent(contentsToByteArray());
    return copy;
  }

  public @NotNull FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFile(this);
  }

  public abstract byte @NotNull [] contentsToByteArray() throws IOException;

  public abstract @NotNull InputStream getInputStream() throws IOException;

  public abstract @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;

  public final @NotNull OutputStream getOutputStream(Object requestor) throws IOException {
    return getOutputStream(requestor, -1, -1);
  }

  public void setBinaryContent(byte @NotNull [] content) throws IOException {
    try (OutputStream stream = getOutputStream(this)) {
      stream.write(content);
    }
  }

  public void setBinaryContent(byte @NotNull [] content, long newModificationStamp, long newTimeStamp) throws IOException {
    // This stub drops both stamps, while the platform passes them on to the output stream.
    setBinaryContent(content);
  }

  public abstract long getLength();

  public abstract long getTimeStamp();

  public long getModificationStamp() {
    // In this stub the modification stamp and count just echo the timestamp, unlike the platform,
    // which keeps its own counters.
    return getTimeStamp();
  }

  public long getModificationCount() {
    return getTimeStamp();
  }

  public @NotNull Charset getCharset() {
    return myCharset != null ? myCharset : StandardCharsets.UTF_8;
  }

  public void setCharset(Charset charset) {
    myCharset = charset;
  }

  public byte @Nullable [] getBOM() {
    return null;
  }

  /**
   * This stub's body is empty and getBOM always returns null, whereas the platform stores the BOM
   * with the file.
   */
  public void setBOM(byte @Nullable [] BOM) {
  }

  public @Nullable String getDetectedLineSeparator() {
    return null;
  }

  public @NotNull Path toNioPath() {
    throw new UnsupportedOperationException("not a local file: " + getPath());
  }

  public @Nullable String getCanonicalPath() {
    return getPath();
  }

  public @Nullable VirtualFile getCanonicalFile() {
    return this;
  }

  /**
   * This stub's body is empty, so nothing is reread from disk, unlike the platform.
   */
  public void refresh(boolean asynchronous, boolean recursive) {
  }

  public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
    refresh(asynchronous, recursive);
    if (postRunnable != null) postRunnable.run();
  }

  public boolean isCaseSensitive() {
    return true;
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }
}
