// Stand-in for the host platform's RunOnceUtil: runs an action once per project (or application) and id, remembered in the properties.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class RunOnceUtil {
  private RunOnceUtil() {
  }

  /** Runs the activity unless it already ran for this project and id; true when it ran now. */
  public static boolean runOnceForProject(@NotNull Project project, @NotNull String id, @NotNull Runnable activity) {
    return runOnce(PropertiesComponent.getInstance(project), id, activity);
  }

  private static boolean runOnce(PropertiesComponent storage, String id, Runnable activity) {
    String key = "RunOnceActivity." + id;
    if (storage.isTrueValue(key)) return false;
    storage.setValue(key, true);
    activity.run();
    return true;
  }
}
