/*
 * Plugs create-react-app into the npm package project generator. It names the package to run,
 * either installed or as an npx command, and passes the project folder's name as the only
 * argument. It asks for generation in a temporary folder and, once indexing ends, adds a run
 * configuration for the start script. It sets no console filters and does not touch the module's
 * content entry.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.execution.filters.Filter;
import com.intellij.icons.AllIcons;
import com.intellij.javascript.CreateRunConfigurationUtil;
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator;
import com.intellij.lang.javascript.boilerplate.NpxPackageDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Generates a React application with create-react-app (an installed copy, or through npx). The tool writes the
 * application into a folder named after the project's folder, in a temporary folder, from where it is copied into
 * the project; then the project gets an "npm start" run configuration.
 */
public class ReactCreateAppProjectGenerator extends NpmPackageProjectGenerator implements ReactLikeProjectGenerator {
  /**
   * Used both as the package name and as both arguments of the npx command.
   */
  private static final @NonNls String CREATE_REACT_APP = "create-react-app";
  private static final @NonNls String START_SCRIPT = "start";

  @Override
  public @NlsSafe @NotNull String getName() {
    return "React";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.JavaScript;
  }

  @Override
  public int order() {
    // Place 0 among the React-like generators, which are sorted lowest first.
    return 0;
  }

  @Override
  protected Filter @NotNull [] filters(@NotNull Project project, @NotNull VirtualFile baseDir) {
    // No output filters are added for the generator's console.
    return Filter.EMPTY_ARRAY;
  }

  /**
   * Leaves the module's content entry as the base generator set it.
   */
  @Override
  protected void customizeModule(@NotNull VirtualFile baseDir, ContentEntry entry) {
  }

  @Override
  protected @NotNull String packageName() {
    return CREATE_REACT_APP;
  }

  @Override
  protected @NotNull String presentablePackageName() {
    return "create-react-app:";
  }

  @Override
  protected @NotNull List<NpxPackageDescriptor.NpxCommand> getNpxCommands() {
    return List.of(new NpxPackageDescriptor.NpxCommand(CREATE_REACT_APP, CREATE_REACT_APP));
  }

  @Override
  protected String @NotNull [] generatorArgs(@NotNull Project project, @NotNull VirtualFile baseDir) {
    // Example: a base directory named my-app gives the argument list ["my-app"], so the tool
    // creates a folder of that name.
    return new String[]{baseDir.getName()};
  }

  @Override
  protected boolean generateInTemp() {
    return true;
  }

  @Override
  protected void onGettingSmartAfterProjectGeneration(@NotNull Project project, @NotNull VirtualFile baseDir) {
    // Runs the base step first, then adds an npm run configuration for the start script.
    super.onGettingSmartAfterProjectGeneration(project, baseDir);
    CreateRunConfigurationUtil.npmConfiguration(project, START_SCRIPT);
  }
}
