// Stand-in for the Services view's ServiceViewContributor: supplies a group of services (extension point
// com.intellij.serviceViewContributor) and how each is shown.
package com.intellij.execution.services;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface ServiceViewContributor<T> {
  ExtensionPointName<ServiceViewContributor<?>> CONTRIBUTOR_EP_NAME = ExtensionPointName.create("com.intellij.serviceViewContributor");

  @NotNull ServiceViewDescriptor getViewDescriptor(@NotNull Project project);

  @NotNull List<T> getServices(@NotNull Project project);

  @NotNull ServiceViewDescriptor getServiceDescriptor(@NotNull Project project, @NotNull T service);
}
