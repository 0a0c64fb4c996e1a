/*
 * Lets extensions on a named extension point stop linter runs for a package path and supply a
 * file-level annotation that explains why. Both static helpers walk the registered extensions in
 * list order and stop at the first match.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSLinterExecutionSuppressor {
  ExtensionPointName<JSLinterExecutionSuppressor> EP_NAME =
    ExtensionPointName.create("com.intellij.JavaScript.linter.execution.suppressor");

  /**
   * Returns the first non-null annotation, or null when no extension supplies one.
   */
  static @Nullable JSLinterFileLevelAnnotation annotationFromExecutionSuppressor(@NotNull Project project, @NotNull String packagePath) {
    for (JSLinterExecutionSuppressor factory : EP_NAME.getExtensionList()) {
      JSLinterFileLevelAnnotation error = factory.createJsLinterPackageError(project, packagePath);
      if (error != null) {
        return error;
      }
    }
    return null;
  }

  /**
   * Returns false when no extension is registered or none objects.
   */
  static boolean executionIsSuppressed(@NotNull String packagePath) {
    for (JSLinterExecutionSuppressor factory : EP_NAME.getExtensionList()) {
      if (factory.shouldSuppress(packagePath)) {
        return true;
      }
    }
    return false;
  }

  boolean shouldSuppress(@NotNull String packagePath);

  /**
   * Returning null lets the next extension decide.
   */
  @Nullable JSLinterFileLevelAnnotation createJsLinterPackageError(@NotNull Project project, @NotNull String packagePath);
}
