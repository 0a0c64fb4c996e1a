// Stand-in for the host platform's PathMacroManager: expands $PROJECT_DIR$ and $USER_HOME$ in paths.
package com.intellij.openapi.components;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathMacroManager {
  private final @Nullable String myProjectDir;

  private PathMacroManager(@Nullable String projectDir) {
    myProjectDir = projectDir;
  }

  public static @NotNull PathMacroManager getInstance(@NotNull Project project) {
    return new PathMacroManager(project.getBasePath());
  }

  /** Puts $PROJECT_DIR$ and $USER_HOME$ back for those folders in the text (the project folder first). */
  public @Nullable String collapsePath(@Nullable String text) {
    if (text == null) return null;
    String result = myProjectDir == null ? text : text.replace(myProjectDir, "$PROJECT_DIR$");
    return result.replace(System.getProperty("user.home"), "$USER_HOME$");
  }

  public @NotNull String expandPath(@NotNull String path) {
    String result = path.replace("$USER_HOME$", System.getProperty("user.home"));
    return myProjectDir == null ? result : result.replace("$PROJECT_DIR$", myProjectDir);
  }
}
