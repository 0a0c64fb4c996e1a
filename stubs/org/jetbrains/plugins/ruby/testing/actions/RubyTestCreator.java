// Stand-in for the Ruby plug-in's RubyTestCreator: the test source roots of a module.
package org.jetbrains.plugins.ruby.testing.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class RubyTestCreator {
  private RubyTestCreator() {
  }

  /** The stand-in host's modules mark no source roots, so none are test roots. */
  public static @NotNull List<VirtualFile> getTestSourceRoots(@NotNull Module module) {
    return List.of();
  }
}
