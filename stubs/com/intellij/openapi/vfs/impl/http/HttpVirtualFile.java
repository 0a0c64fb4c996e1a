// Stand-in for the host platform's HttpVirtualFile: a file at an http url, downloaded on request (remote files are not fetched here).
package com.intellij.openapi.vfs.impl.http;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public abstract class HttpVirtualFile extends VirtualFile {
  public abstract @Nullable RemoteFileInfo getFileInfo();
}
