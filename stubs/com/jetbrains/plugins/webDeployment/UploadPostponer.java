// Stand-in for the deployment plug-in's UploadPostponer: holds an automatic upload back until related changes (e.g. generated files) are done.
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface UploadPostponer {
  @NotNull String getPresentableName();

  void waitForRelatedChanges(@NotNull ProgressIndicator indicator, @NotNull Project project);
}
