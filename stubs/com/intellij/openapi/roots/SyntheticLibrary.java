// Stand-in for the host platform's SyntheticLibrary: a library that a plug-in makes up from a set of source roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public abstract class SyntheticLibrary {
  public abstract @NotNull Collection<VirtualFile> getSourceRoots();
}
