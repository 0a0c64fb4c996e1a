// Stand-in for the host platform's ProjectLocator: while a token is open, a file's project is guessed as the one preferred.
package com.intellij.openapi.project;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a preferred project for each file, separately on each thread; finishing a token puts back
 * the file's earlier preference, or removes the entry if there was none, so tokens can nest.
 */
public class ProjectLocator {
  private static final ThreadLocal<Map<VirtualFile, Project>> ourPreferredProjects = ThreadLocal.withInitial(HashMap::new);

  public static @NotNull AccessToken withPreferredProject(@NotNull VirtualFile file, @NotNull Project project) {
    Map<VirtualFile, Project> preferred = ourPreferredProjects.get();
    Project previous = preferred.put(file, project);
    return new AccessToken() {
      @Override
      public void finish() {
        if (previous == null) preferred.remove(file);
        else preferred.put(file, previous);
      }
    };
  }

  static @Nullable Project getPreferredProject(@NotNull VirtualFile file) {
    return ourPreferredProjects.get().get(file);
  }
}
