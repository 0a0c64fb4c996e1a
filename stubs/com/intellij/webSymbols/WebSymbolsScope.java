// Stand-in for the web-symbols plug-in's WebSymbolsScope: a source of symbols answering name, list and completion queries.
package com.intellij.webSymbols;

import com.intellij.model.Pointer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.util.containers.Stack;
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem;
import com.intellij.webSymbols.query.WebSymbolsCodeCompletionQueryParams;
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams;
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface WebSymbolsScope extends ModificationTracker {
  default @NotNull List<WebSymbol> getMatchingSymbols(@NotNull WebSymbolQualifiedName qualifiedName,
                                                      @NotNull WebSymbolsNameMatchQueryParams params,
                                                      @NotNull Stack<WebSymbolsScope> scope) {
    return List.of();
  }

  default @NotNull List<WebSymbolsScope> getSymbols(@NotNull WebSymbolQualifiedKind qualifiedKind,
                                                    @NotNull WebSymbolsListSymbolsQueryParams params,
                                                    @NotNull Stack<WebSymbolsScope> scope) {
    return List.of();
  }

  default @NotNull List<WebSymbolCodeCompletionItem> getCodeCompletions(@NotNull WebSymbolQualifiedName qualifiedName,
                                                                        @NotNull WebSymbolsCodeCompletionQueryParams params,
                                                                        @NotNull Stack<WebSymbolsScope> scope) {
    return List.of();
  }

  default boolean isExclusiveFor(@NotNull WebSymbolQualifiedKind qualifiedKind) {
    return false;
  }

  @NotNull Pointer<? extends WebSymbolsScope> createPointer();
}
