// Stand-in for the web-symbols plug-in's WebSymbolsQueryConfigurator: an extension giving the scopes and rules a symbol query uses.
package com.intellij.webSymbols.query;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.webSymbols.WebSymbolsScope;
import com.intellij.webSymbols.context.WebSymbolsContext;
import com.intellij.webSymbols.context.WebSymbolsContextRulesProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface WebSymbolsQueryConfigurator {
  ExtensionPointName<WebSymbolsQueryConfigurator> EP_NAME = new ExtensionPointName<>("com.intellij.webSymbols.queryConfigurator");

  default @NotNull List<WebSymbolsScope> getScope(@NotNull Project project, @Nullable PsiElement location,
                                                  @NotNull WebSymbolsContext context, boolean allowResolve) {
    return List.of();
  }

  default @NotNull List<WebSymbolsContextRulesProvider> getContextRulesProviders(@NotNull Project project, @NotNull VirtualFile dir) {
    return List.of();
  }

  default @NotNull List<WebSymbolNameConversionRulesProvider> getNameConversionRulesProviders(@NotNull Project project,
                                                                                              @Nullable PsiElement element,
                                                                                              @NotNull WebSymbolsContext context) {
    return List.of();
  }

  default void beforeQueryExecutorCreation(@NotNull Project project) {
  }
}
