// Stand-in for the host platform's Module: a named part of a project, here with the libraries added to it (name to jar paths).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Module {
  private final Project myProject;
  private final String myName;
  private final Map<String, List<String>> myLibraries = new ConcurrentHashMap<>();

  public Module(@NotNull Project project, @NotNull String name) {
    myProject = project;
    myName = name;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull Map<String, List<String>> getLibraries() {
    return myLibraries;
  }
}
