// Stand-in for the host platform's OutsidersPsiFileSupport: marks in-memory files that stand for files outside the
// project, so they are highlighted without project-wide errors.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class OutsidersPsiFileSupport {
  private static final Key<Boolean> KEY = Key.create("OutsidersPsiFileSupport.outsider");

  private OutsidersPsiFileSupport() {
  }

  public static void markFile(@NotNull VirtualFile file) {
    file.putUserData(KEY, Boolean.TRUE);
  }

  public static boolean isOutsiderFile(@NotNull VirtualFile file) {
    return Boolean.TRUE.equals(file.getUserData(KEY));
  }
}
