package com.intellij.lang.javascript.linter;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A linter that detection may turn on for a project: how its use shows in package.json and the project, and how it is
 * turned on and off.
 */
public abstract class JSLinterDescriptor {
  public static final ExtensionPointName<JSLinterDescriptor> EP_NAME = ExtensionPointName.create("JavaScript.linter.descriptor");

  public abstract @NotNull @Nls String getDisplayName();

  /**
   * The npm package of the linter, or null for a linter that is no package.
   */
  public abstract @Nullable String packageName();

  /**
   * Whether the linter serves a project with several package.json files.
   */
  public abstract boolean supportsMultipleRoots();

  /**
   * The top-level package.json property that holds the linter's configuration, or null.
   */
  public abstract @Nullable String packageJsonSectionName();

  public abstract boolean hasConfigFiles(@NotNull Project project);

  /**
   * Turns the linter on for the project; false when it stays as it was.
   */
  public abstract boolean enable(@NotNull Project project, @NotNull List<PackageJsonData> packageJsonFiles);

  public abstract void importSettings(@NotNull Project project, @NotNull JSLinterGuesser.EnableCase enableCase);

  public abstract void disable(@NotNull Project project);
}
