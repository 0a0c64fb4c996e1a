// Stand-in for the host platform's Module: a named part of a project, here with the libraries added to it (name to jar paths).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Module {
  public static final Module[] EMPTY_ARRAY = new Module[0];

  private final Project myProject;
  private final String myName;
  private final Map<String, List<String>> myLibraries = new ConcurrentHashMap<>();
  private final List<com.intellij.openapi.roots.OrderEntry> myDependencies = new java.util.concurrent.CopyOnWriteArrayList<>();
  private volatile boolean myDisposed;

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

  /** The module's own files: here the project's folder. */
  public @NotNull com.intellij.psi.search.GlobalSearchScope getModuleContentScope() {
    return com.intellij.psi.search.GlobalSearchScope.allScope(myProject);
  }

  public @NotNull Map<String, List<String>> getLibraries() {
    return myLibraries;
  }

  /** The modules and libraries this module depends on, in order (the libraries map above is not among them). */
  public @NotNull List<com.intellij.openapi.roots.OrderEntry> getDependencies() {
    return myDependencies;
  }

  public @NotNull com.intellij.psi.search.GlobalSearchScope getModuleScope() {
    return getModuleContentScope();
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  public void dispose() {
    myDisposed = true;
  }

  @Override
  public String toString() {
    return myName;
  }
}
