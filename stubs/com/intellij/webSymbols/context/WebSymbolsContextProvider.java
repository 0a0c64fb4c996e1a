// Stand-in for the web-symbols plug-in's WebSymbolsContextProvider: says whether a file is in the context it is registered for (kind, name).
package com.intellij.webSymbols.context;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface WebSymbolsContextProvider {
  boolean isEnabled(@NotNull VirtualFile file, @NotNull Project project);
}
