/*
 * Subclasses supply createConfiguration for their configuration type. createRunConfiguration wraps
 * that result in settings through the project's RunManager and registers it, so a builder found by
 * getForName produces a configuration that is added to the project's run configurations at once.
 * Builders come from the project-level extension list and keep only the name and project they were
 * constructed with.
 */
package com.intellij.javascript;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes run configurations of one kind for a project, known by a name ("npm"); the builders are registered per
 * project under JavaScript.runConfigurationBuilder.
 */
public abstract class JSRunConfigurationBuilder<T extends RunConfiguration> {
  public static final ExtensionPointName<JSRunConfigurationBuilder<?>> EP_NAME =
    ExtensionPointName.create("JavaScript.runConfigurationBuilder");

  private final @NonNls String myName;
  protected final Project myProject;

  protected JSRunConfigurationBuilder(@NotNull @NonNls String name, @NotNull Project project) {
    myName = name;
    myProject = project;
  }

  public static @Nullable JSRunConfigurationBuilder<?> getForName(@NotNull @NonNls String name, @NotNull Project project) {
    // Returns the first registered builder whose name equals the given one exactly, case included;
    // null when none matches.
    return ContainerUtil.find(EP_NAME.getExtensionList(project), builder -> builder.myName.equals(name));
  }

  /**
   * Makes a configuration named {@code name} from the file, path and options given and adds it to the project's run
   * configurations.
   */
  public @NotNull RunnerAndConfigurationSettings createRunConfiguration(@NotNull String name,
                                                                        @Nullable VirtualFile file,
                                                                        @Nullable String path,
                                                                        @NotNull Map<String, String> options) {
    T configuration = createConfiguration(name, file, path, options);
    RunManager runManager = RunManager.getInstance(myProject);
    // The configuration must report a factory; requireNonNull throws NullPointerException if a
    // subclass returns one whose factory is null.
    RunnerAndConfigurationSettings settings = runManager.createConfiguration(configuration, Objects.requireNonNull(configuration.getFactory()));
    // Without this call the settings would be created but never added to the project's run
    // configurations.
    runManager.addConfiguration(settings);
    return settings;
  }

  /**
   * Called first by createRunConfiguration; it only builds the configuration, and registration
   * happens afterwards in the caller.
   */
  protected abstract @NotNull T createConfiguration(@NotNull String name,
                                                    @Nullable VirtualFile file,
                                                    @Nullable String path,
                                                    @NotNull Map<String, String> options);
}
