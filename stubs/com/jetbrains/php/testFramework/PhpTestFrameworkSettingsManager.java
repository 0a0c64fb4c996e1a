// Stand-in for the PHP plug-in's PhpTestFrameworkSettingsManager: the test framework configurations of a project (none are configured here).
package com.jetbrains.php.testFramework;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class PhpTestFrameworkSettingsManager {
  /**
   * Nothing ever adds to this list, so the stub always reports no configurations, unlike the PHP
   * plug-in, where the list holds the test frameworks set up in the project's settings.
   */
  private final List<PhpTestFrameworkConfiguration> configurations = new ArrayList<>();

  public static @NotNull PhpTestFrameworkSettingsManager getInstance(@NotNull Project project) {
    return project.getService(PhpTestFrameworkSettingsManager.class);
  }

  public @NotNull List<PhpTestFrameworkConfiguration> getAllConfigurations() {
    return List.copyOf(configurations);
  }

  /**
   * The configurations that apply to the file's location; configurations carry no location scope here, so all of them apply.
   */
  public static @NotNull List<PhpTestFrameworkConfiguration> filterConfigsByLocation(@NotNull Project project,
                                                                                     @NotNull List<PhpTestFrameworkConfiguration> configurations,
                                                                                     @Nullable Module module,
                                                                                     @Nullable VirtualFile file) {
    return configurations;
  }

  public static @NotNull List<PhpTestFrameworkConfiguration> filterConfigsByLocation(@NotNull Project project,
                                                                                     @NotNull List<PhpTestFrameworkConfiguration> configurations,
                                                                                     @Nullable VirtualFile file) {
    return filterConfigsByLocation(project, configurations, null, file);
  }
}
