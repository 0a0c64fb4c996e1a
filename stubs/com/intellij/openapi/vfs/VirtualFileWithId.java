// Stand-in for the host platform's VirtualFileWithId: a file with a persistent id (the local files here have none).
package com.intellij.openapi.vfs;

public interface VirtualFileWithId {
  int getId();
}
