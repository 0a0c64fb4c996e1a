// Stand-in for the host platform's FindManager: the project's find and find-usages entry point.
package com.intellij.find;

import com.intellij.find.impl.FindManagerImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class FindManager {
  public static @NotNull FindManager getInstance(@NotNull Project project) {
    return new FindManagerImpl(project);
  }

  private static final FindModel ourFindInFileModel = new FindModel();

  /** The settings of the last find in a file, shared by the project's find bars. */
  public @NotNull FindModel getFindInFileModel() {
    return ourFindInFileModel;
  }

  private static final FindModel ourFindInProjectModel = new FindModel();

  /** The settings of the last find in the project. */
  public @NotNull FindModel getFindInProjectModel() {
    return ourFindInProjectModel;
  }
}
