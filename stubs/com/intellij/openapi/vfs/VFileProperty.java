// Stand-in for the host platform's VFileProperty: the file properties VirtualFile.is() is asked about.
package com.intellij.openapi.vfs;

public enum VFileProperty {
  SYMLINK
}
