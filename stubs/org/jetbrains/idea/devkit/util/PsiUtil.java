// Stand-in for the DevKit plug-in's PsiUtil: tells whether a project is an IDE plug-in project.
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
}
