// Stand-in for the PHP plug-in's PhpFrameworkUsageProvider: an extension telling whether a project uses a PHP framework.
package com.jetbrains.php.frameworks;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface PhpFrameworkUsageProvider {
  ExtensionPointName<PhpFrameworkUsageProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.frameworkUsageProvider");

  @NotNull String getName();

  boolean isEnabled(@NotNull Project project);
}
