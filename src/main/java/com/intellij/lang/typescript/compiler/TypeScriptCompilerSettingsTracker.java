/*
 * Collects the settings objects of those project language services that are TypeScript compiler
 * services, in the order the provider returns the services. Other services, and compiler services
 * whose settings are null, are skipped, so the list may be empty.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceProvider;
import com.intellij.lang.typescript.compiler.ui.TypeScriptServerServiceSettings;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the settings of their own that the project's TypeScript services show on the TypeScript page.
 */
public final class TypeScriptCompilerSettingsTracker {
  private TypeScriptCompilerSettingsTracker() {
  }

  public static @NotNull List<TypeScriptServerServiceSettings> getAdditionalSettings(@NotNull Project project) {
    List<TypeScriptServerServiceSettings> result = new ArrayList<>();
    for (JSLanguageService service : JSLanguageServiceProvider.getLanguageServices(project)) {
      // The pattern match both tests and binds the compiler service. Any other service yields null
      // and is dropped by the check on the next line.
      TypeScriptServerServiceSettings settings = service instanceof TypeScriptCompilerService compilerService
                                                 ? compilerService.getServiceSettings() : null;
      if (settings != null) result.add(settings);
    }
    return result;
  }
}
