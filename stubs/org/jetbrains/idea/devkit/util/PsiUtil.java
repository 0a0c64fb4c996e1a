// Stand-in for the DevKit plug-in's PsiUtil: tells whether a project is an IDE plug-in project or the platform's own.
package org.jetbrains.idea.devkit.util;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Files;
import java.nio.file.Path;

public final class PsiUtil {
  private PsiUtil() {
  }

  /** A plug-in project holds a plug-in descriptor, META-INF/plugin.xml, among its resources. */
  public static boolean isPluginProject(@NotNull Project project) {
    String basePath = project.getBasePath();
    if (basePath == null) return false;
    Path base = Path.of(basePath);
    return Files.isRegularFile(base.resolve("src/main/resources/META-INF/plugin.xml")) ||
           Files.isRegularFile(base.resolve("resources/META-INF/plugin.xml"));
  }

  /** The project of the IDE platform itself: its folder holds the platform's sources (the Project interface among them). */
  public static boolean isIdeaProject(@NotNull Project project) {
    String basePath = project.getBasePath();
    if (basePath == null) return false;
    try (java.util.stream.Stream<Path> files = Files.walk(Path.of(basePath), 12)) {
      return files.anyMatch(file -> file.endsWith(Path.of("com", "intellij", "openapi", "project", "Project.java")));
    }
    catch (java.io.IOException e) {
      return false;
    }
  }
}
