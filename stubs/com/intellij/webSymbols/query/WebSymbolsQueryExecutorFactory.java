// Stand-in for the web-symbols plug-in's WebSymbolsQueryExecutorFactory: the project service queries are made through (creates the executor for a place; a parent for disposables).
package com.intellij.webSymbols.query;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.webSymbols.WebSymbolsScope;
import com.intellij.webSymbols.context.WebSymbolsContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class WebSymbolsQueryExecutorFactory implements Disposable {
  public static @NotNull WebSymbolsQueryExecutorFactory getInstance(@NotNull Project project) {
    return project.getService(WebSymbolsQueryExecutorFactory.class);
  }

  /** An executor over the scopes that the registered query configurators give the place (no framework in its context). */
  public static @NotNull WebSymbolsQueryExecutor create(@NotNull PsiElement location) {
    Project project = location.getProject();
    WebSymbolsContext context = new WebSymbolsContext() {
      @Override
      public @Nullable String getFramework() {
        return null;
      }
    };
    List<WebSymbolsScope> scopes = new ArrayList<>();
    for (WebSymbolsQueryConfigurator configurator : WebSymbolsQueryConfigurator.EP_NAME.getExtensionList()) {
      configurator.beforeQueryExecutorCreation(project);
      scopes.addAll(configurator.getScope(project, location, context, true));
    }
    return new WebSymbolsQueryExecutor(scopes, location);
  }

  @Override
  public void dispose() {
  }
}
