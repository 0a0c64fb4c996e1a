/*
 * Extension point through which plugins supply JavaScript language services. The static helpers
 * gather every registered provider's services into one list.
 */
package com.intellij.lang.javascript.service;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSLanguageServiceProvider {

  ExtensionPointName<JSLanguageServiceProvider> EP = ExtensionPointName.create("JavaScript.languageServiceProvider");

  /**
   * Returns an empty list when no provider exists; otherwise the services are concatenated in
   * provider order.
   */
  static @NotNull List<JSLanguageService> getLanguageServices(@Nullable Project project) {
    List<JSLanguageServiceProvider> providers = getProviders(project);
    if (providers.size() == 0) return ContainerUtil.emptyList();
    List<JSLanguageService> result = new ArrayList<>();
    for (JSLanguageServiceProvider provider : providers) {
      result.addAll(provider.getAllServices());
    }
    return result;
  }

  static @NotNull List<JSLanguageServiceProvider> getProviders(@Nullable Project project) {
    // The project may be null, and an unregistered extension point yields an empty list rather
    // than an error.
    return EP.getExtensionsIfPointIsRegistered(project);
  }

  default @NotNull List<JSLanguageService> getAllServices() {
    return Collections.emptyList();
  }

  /**
   * By default a provider serves no file.
   */
  default @Nullable JSLanguageService getService(@NotNull VirtualFile file) {
    return null;
  }

  boolean isHighlightingCandidate(@NotNull VirtualFile file);
}
