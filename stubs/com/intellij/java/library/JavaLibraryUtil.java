// Stand-in for the Java plug-in's JavaLibraryUtil: whether a module (or any module of a project) has a library with the given Maven "group:artifact" coordinates.
package com.intellij.java.library;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public final class JavaLibraryUtil {
  private JavaLibraryUtil() {
  }

  public static boolean hasLibraryJar(@NotNull Project project, @NotNull String mavenCoords) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (hasLibraryJar(module, mavenCoords)) return true;
    }
    return false;
  }

  /** A library matches by its name ("Maven: group:artifact:version") or by a jar named "artifact-version.jar". */
  public static boolean hasLibraryJar(@Nullable Module module, @NotNull String mavenCoords) {
    if (module == null) return false;
    String artifactId = mavenCoords.substring(mavenCoords.indexOf(':') + 1);
    for (Map.Entry<String, List<String>> library : module.getLibraries().entrySet()) {
      if (library.getKey().contains(mavenCoords + ":") || library.getKey().endsWith(mavenCoords)) return true;
      for (String jar : library.getValue()) {
        if (Path.of(jar).getFileName().toString().startsWith(artifactId + "-")) return true;
      }
    }
    return false;
  }
}
