// Stand-in for the host platform's MarkRootActionBase: the base of the mark-directory-as actions, with its content entry lookup.
package com.intellij.ide.projectView.actions;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MarkRootActionBase {
  /** The model's content entry whose root holds {@code file}, or null. */
  public static @Nullable ContentEntry findContentEntry(@NotNull ModifiableRootModel model, @NotNull VirtualFile file) {
    for (ContentEntry entry : model.getContentEntries()) {
      VirtualFile root = entry.getFile();
      if (root != null && VfsUtilCore.isAncestor(root, file, false)) {
        return entry;
      }
    }
    return null;
  }
}
