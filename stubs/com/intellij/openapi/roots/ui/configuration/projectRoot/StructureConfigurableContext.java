// Stand-in for the host platform's StructureConfigurableContext: the project structure's modules, libraries and problem analyzer.
package com.intellij.openapi.roots.ui.configuration.projectRoot;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.ModulesConfigurator;
import com.intellij.openapi.roots.ui.configuration.projectRoot.daemon.ProjectStructureDaemonAnalyzer;

import org.jetbrains.annotations.NotNull;

public class StructureConfigurableContext implements Disposable {
  private final Project myProject;
  private final ModulesConfigurator myModulesConfigurator;
  private final ProjectStructureDaemonAnalyzer myDaemonAnalyzer = new ProjectStructureDaemonAnalyzer();

  public StructureConfigurableContext(@NotNull Project project, @NotNull ModulesConfigurator modulesConfigurator) {
    myProject = project;
    myModulesConfigurator = modulesConfigurator;
  }

  public @NotNull ModulesConfigurator getModulesConfigurator() {
    return myModulesConfigurator;
  }

  public @NotNull ProjectStructureDaemonAnalyzer getDaemonAnalyzer() {
    return myDaemonAnalyzer;
  }

  /**
   * A no-op here; the platform's version rebuilds its editable models of the global and project
   * library tables.
   */
  public void resetLibraries() {
  }

  @Override
  public void dispose() {
  }
}
