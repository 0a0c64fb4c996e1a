/*
 * Builds an npm run configuration from a name, an optional path and a map of string options: the
 * new configuration's default settings are copied into a builder, only the values given here
 * override them, and the rebuilt settings are stored back.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.javascript.JSRunConfigurationBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes npm run configurations: the path is the package.json, the option "run-script" names the scripts to run
 * (separated by spaces).
 */
public class NpmRunConfigurationBuilder extends JSRunConfigurationBuilder<NpmRunConfiguration> {
  private static final @NonNls String RUN_SCRIPT = "run-script";

  public NpmRunConfigurationBuilder(@NotNull Project project) {
    super("npm", project);
  }

  @Override
  protected @NotNull NpmRunConfiguration createConfiguration(@NotNull String name,
                                                             @Nullable VirtualFile file,
                                                             @Nullable String path,
                                                             @NotNull Map<String, String> options) {
    // The new configuration comes with default run settings, and toBuilder starts from them, so
    // anything not set below keeps its default.
    NpmRunConfiguration configuration = new NpmRunConfiguration(myProject, NpmConfigurationType.getInstance(), name);
    NpmRunSettings.Builder settings = configuration.getRunSettings().toBuilder();
    if (path != null) {
      settings.setPackageJsonPath(path);
    }
    String scripts = options.get(RUN_SCRIPT);
    if (scripts != null) {
      // Giving scripts also switches the command to RUN_SCRIPT; for example "lint test" becomes
      // the names lint and test.
      settings.setCommand(NpmCommand.RUN_SCRIPT).setScriptNames(StringUtil.split(scripts, " "));
    }
    configuration.setRunSettings(settings.build());
    return configuration;
  }
}
