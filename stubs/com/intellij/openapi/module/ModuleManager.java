// Stand-in for the host platform's ModuleManager: a project's modules; a project here is one module named after it.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ModuleManager {
  private static final Key<ModuleManager> KEY = Key.create("ModuleManager");
  private volatile Module[] myModules;

  private ModuleManager(@NotNull Project project) {
    // Each project starts with one module named after it in this stub; the host instead loads a
    // project's modules from its configuration.
    myModules = new Module[]{new Module(project, project.getName())};
  }

  public static synchronized @NotNull ModuleManager getInstance(@NotNull Project project) {
    ModuleManager manager = project.getUserData(KEY);
    if (manager == null) project.putUserData(KEY, manager = new ModuleManager(project));
    return manager;
  }

  public Module @NotNull [] getModules() {
    return myModules;
  }

  /** Adds a module to the project (the host does this through its modifiable module model). */
  public synchronized @NotNull Module newModule(@NotNull String name) {
    Module module = new Module(myModules[0].getProject(), name);
    Module[] modules = java.util.Arrays.copyOf(myModules, myModules.length + 1);
    modules[myModules.length] = module;
    myModules = modules;
    return module;
  }

  public @org.jetbrains.annotations.Nullable Module findModuleByName(@NotNull String name) {
    for (Module module : myModules) {
      if (module.getName().equals(name)) return module;
    }
    return null;
  }
  /**
   * The modules and their module dependencies (without test ones unless asked).
   */
  public @NotNull com.intellij.util.graph.Graph<Module> moduleGraph(boolean includeTests) {
    java.util.List<Module> modules = java.util.List.of(myModules);
    return new com.intellij.util.graph.Graph<>() {
      @Override
      public @NotNull java.util.Collection<Module> getNodes() {
        return modules;
      }

      @Override
      public @NotNull java.util.Iterator<Module> getIn(Module n) {
        return modules.stream().filter(module -> dependencies(module).contains(n)).iterator();
      }

      @Override
      public @NotNull java.util.Iterator<Module> getOut(Module n) {
        return dependencies(n).iterator();
      }

      private java.util.List<Module> dependencies(Module module) {
        return module.getDependencies().stream()
          .filter(entry -> entry instanceof com.intellij.openapi.roots.ModuleOrderEntry &&
                           (includeTests || ((com.intellij.openapi.roots.ModuleOrderEntry)entry).getScope() != com.intellij.openapi.roots.DependencyScope.TEST))
          .map(entry -> ((com.intellij.openapi.roots.ModuleOrderEntry)entry).getModule())
          .filter(java.util.Objects::nonNull)
          .toList();
      }
    };
  }
}
