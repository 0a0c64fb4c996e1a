// Stand-in for the web-symbols plug-in's WebSymbolsQueryExecutorFactory: the project service queries are made through (a parent for disposables here).
package com.intellij.webSymbols.query;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class WebSymbolsQueryExecutorFactory implements Disposable {
  public static @NotNull WebSymbolsQueryExecutorFactory getInstance(@NotNull Project project) {
    return project.getService(WebSymbolsQueryExecutorFactory.class);
  }

  @Override
  public void dispose() {
  }
}
