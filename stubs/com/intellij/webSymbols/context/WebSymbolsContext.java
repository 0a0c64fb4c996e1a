// Stand-in for the web-symbols plug-in's WebSymbolsContext: the context a query runs in (its framework).
package com.intellij.webSymbols.context;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WebSymbolsContext {
  String KIND_FRAMEWORK = "framework";

  @Nullable String getFramework();

  /**
   * The name of the first context of the kind whose provider (registered under com.intellij.webSymbols.context with
   * kind and name; kind "framework" when left out) is enabled for the file, or null.
   */
  static @Nullable String get(@NotNull String kind, @NotNull VirtualFile file, @NotNull Project project) {
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.webSymbols.context")) {
      String name = decl.getAttributes().get("name");
      if (name == null || !kind.equals(decl.getAttributes().getOrDefault("kind", KIND_FRAMEWORK))) continue;
      if (Registry.extensionInstance(decl) instanceof WebSymbolsContextProvider provider && provider.isEnabled(file, project)) return name;
    }
    return null;
  }
}
