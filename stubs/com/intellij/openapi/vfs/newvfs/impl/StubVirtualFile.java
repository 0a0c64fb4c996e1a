// Stand-in for the host platform's StubVirtualFile: a placeholder file with no name, content or file system, used as a marker.
package com.intellij.openapi.vfs.newvfs.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;

import java.io.InputStream;
import java.io.OutputStream;

public class StubVirtualFile extends VirtualFile {
  @Override
  public @NotNull String getName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull VirtualFileSystem getFileSystem() {
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull String getPath() {
    throw new UnsupportedOperationException();
  }

  /**
   * The platform's class throws UnsupportedOperationException here as well; this stub answers
   * fixed values instead: not writable, no directory, invalid, no parent or children, zero length.
   */
  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return false;
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public byte @NotNull [] contentsToByteArray() {
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull InputStream getInputStream() {
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getLength() {
    return 0;
  }

  @Override
  public long getTimeStamp() {
    return 0;
  }
}
