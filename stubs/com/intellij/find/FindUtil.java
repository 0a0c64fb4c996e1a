// Stand-in for the host platform's FindUtil: keeps the project's find-in-file settings in step with a find bar.
package com.intellij.find;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FindUtil {
  private FindUtil() {
  }

  /** Copies the model into the project's find-in-file model (the search text too only when asked). */
  public static void updateFindInFileModel(@Nullable Project project, @NotNull FindModel with, boolean saveFindString) {
    if (project == null) return;
    FindModel model = FindManager.getInstance(project).getFindInFileModel();
    String stringToFind = model.getStringToFind();
    model.copyFrom(with);
    if (!saveFindString) model.setStringToFind(stringToFind);
  }
}
