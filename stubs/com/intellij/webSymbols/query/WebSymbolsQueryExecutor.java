// Stand-in for the web-symbols plug-in's WebSymbolsQueryExecutor: runs name-match and completion queries over the scopes the query configurators give a place.
package com.intellij.webSymbols.query;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.Stack;
import com.intellij.webSymbols.WebSymbol;
import com.intellij.webSymbols.WebSymbolQualifiedKind;
import com.intellij.webSymbols.WebSymbolQualifiedName;
import com.intellij.webSymbols.WebSymbolsScope;
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem;
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItemCustomizer;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class WebSymbolsQueryExecutor {
  private final List<WebSymbolsScope> myScopes;
  private final PsiElement myLocation;

  WebSymbolsQueryExecutor(@NotNull List<WebSymbolsScope> scopes, @NotNull PsiElement location) {
    myScopes = scopes;
    myLocation = location;
  }

  public @NotNull List<WebSymbol> runNameMatchQuery(@NotNull String namespace, @NotNull String kind, @NotNull String name) {
    WebSymbolQualifiedName qualifiedName = new WebSymbolQualifiedName(namespace, kind, name);
    List<WebSymbol> result = new ArrayList<>();
    for (WebSymbolsScope scope : myScopes) {
      result.addAll(scope.getMatchingSymbols(qualifiedName, () -> this, new Stack<>()));
    }
    return result;
  }

  /** The completions of the scopes for the name typed up to {@code position}, as the registered customizers change them. */
  public @NotNull List<WebSymbolCodeCompletionItem> runCodeCompletionQuery(@NotNull WebSymbolQualifiedKind qualifiedKind,
                                                                           @NotNull String name,
                                                                           int position,
                                                                           @NotNull List<WebSymbolsScope> scope) {
    WebSymbolQualifiedName qualifiedName =
      new WebSymbolQualifiedName(qualifiedKind.getNamespace(), qualifiedKind.getKind(), name.substring(0, position));
    List<WebSymbolCodeCompletionItem> result = new ArrayList<>();
    List<WebSymbolsScope> scopes = new ArrayList<>(scope);
    scopes.addAll(myScopes);
    for (WebSymbolsScope each : scopes) {
      for (WebSymbolCodeCompletionItem item : each.getCodeCompletions(qualifiedName, new WebSymbolsCodeCompletionQueryParams() {
      }, new Stack<>())) {
        for (WebSymbolCodeCompletionItemCustomizer customizer : WebSymbolCodeCompletionItemCustomizer.EP_NAME.getExtensionList()) {
          // This stub always passes null as the framework, while the plug-in passes each
          // customizer the framework of the executor's context.
          if (item != null) item = customizer.customize(item, null, qualifiedKind, myLocation);
        }
        if (item != null) result.add(item);
      }
    }
    return result;
  }

  public @NotNull List<WebSymbolCodeCompletionItem> runCodeCompletionQuery(@NotNull String namespace, @NotNull String kind,
                                                                           @NotNull String name, int position) {
    return runCodeCompletionQuery(new WebSymbolQualifiedKind(namespace, kind), name, position, List.of());
  }

  public @NotNull WebSymbolNamesProvider getNamesProvider() {
    // This stub gives the name back unconverted, while the plug-in's names provider applies the
    // framework's name conversion rules.
    return new WebSymbolNamesProvider() {
    };
  }

  public boolean hasExclusiveScopeFor(@NotNull WebSymbolQualifiedKind qualifiedKind) {
    for (WebSymbolsScope scope : myScopes) {
      if (scope.isExclusiveFor(qualifiedKind)) return true;
    }
    return false;
  }
}
