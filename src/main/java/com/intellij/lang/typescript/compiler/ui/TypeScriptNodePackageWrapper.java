package com.intellij.lang.typescript.compiler.ui;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The typescript package the service runs: the bundled one, or the one chosen for the project.
 */
public final class TypeScriptNodePackageWrapper {
  private static final String TYPESCRIPT_PACKAGE = "typescript";

  private TypeScriptNodePackageWrapper() {
  }

  @NotNull
  public static NodePackageDescriptor createDescriptor(@NotNull Project project, @NotNull TypeScriptCompilerSettings settings) {
    return new NodePackageDescriptor(TYPESCRIPT_PACKAGE);
  }

  /**
   * EMBEDDED: the package in the service folder; SERVICE_DIRECTORY: the project's own typescript dependency, else the
   * package in the service folder.
   */
  @NotNull
  public static NodePackage getPackageFromSettings(@NotNull Project project,
                                                   @NotNull NodePackageDescriptor descriptor,
                                                   @NotNull TypeScriptCompilerSettings settings,
                                                   @Nullable NodeJsInterpreter interpreter) {
    if (settings.getVersionType() == TypeScriptCompilerSettings.TypeScriptCompilerVersionType.SERVICE_DIRECTORY) {
      NodePackage dependency = descriptor.findFirstDirectDependencyPackage(project, interpreter, null);
      if (!dependency.getSystemIndependentPath().isEmpty()) return dependency;
    }
    return descriptor.createPackage(settings.getDefaultTypeScriptServiceDirectory());
  }
}
