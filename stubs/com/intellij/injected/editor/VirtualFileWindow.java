// Stand-in for the host platform's VirtualFileWindow: the virtual file of an injected fragment, which knows the host file it lives in.
package com.intellij.injected.editor;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface VirtualFileWindow {
  @NotNull VirtualFile getDelegate();
}
