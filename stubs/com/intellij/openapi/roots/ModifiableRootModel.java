// Stand-in for the host platform's ModifiableRootModel: a module's roots open for change until committed (here its content roots, with nothing more to write).
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class ModifiableRootModel {
  private final ContentEntry[] myContentEntries;

  public ModifiableRootModel(@NotNull Module module) {
    VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    myContentEntries = new ContentEntry[roots.length];
    for (int i = 0; i < roots.length; i++) {
      myContentEntries[i] = new ContentEntry(roots[i]);
    }
  }

  public ContentEntry @NotNull [] getContentEntries() {
    return myContentEntries;
  }

  public void commit() {
  }
}
