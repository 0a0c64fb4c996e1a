// Stand-in for the web-symbols plug-in's WebTypesScopeBase: a scope over the web-types added to it, answering queries from their contributions.
package com.intellij.webSymbols.webTypes;

import com.fasterxml.jackson.databind.JsonNode;
import com.intellij.model.Pointer;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.Stack;
import com.intellij.webSymbols.*;
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem;
import com.intellij.webSymbols.context.WebSymbolsContextKindRules;
import com.intellij.webSymbols.impl.StaticWebSymbolsScope;
import com.intellij.webSymbols.query.WebSymbolNameConversionRulesProvider;
import com.intellij.webSymbols.query.WebSymbolsCodeCompletionQueryParams;
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams;
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams;
import com.intellij.webSymbols.webTypes.json.WebTypes;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers name-match, listing and completion queries from the textual "name" of each entry under
 * the queried namespace and kind in the added web-types, building new symbols on every query;
 * adding a web-types object, or removing one held (keyed by identity), raises the modification
 * count.
 */
public abstract class WebTypesScopeBase implements StaticWebSymbolsScope {
  private final Map<WebTypes, WebTypesJsonOrigin> myWebTypes = new IdentityHashMap<>();
  private long myModificationCount;

  protected void addWebTypes(@NotNull WebTypes webTypes, @NotNull WebTypesJsonOrigin origin) {
    myWebTypes.put(webTypes, origin);
    myModificationCount++;
  }

  protected void removeWebTypes(@NotNull WebTypes webTypes) {
    if (myWebTypes.remove(webTypes) != null) {
      myModificationCount++;
    }
  }

  @Override
  public long getModificationCount() {
    return myModificationCount;
  }

  @Override
  public @NotNull MultiMap<String, WebSymbolsContextKindRules> getContextRules() {
    return new MultiMap<>();
  }

  @Override
  public @NotNull WebSymbolNameConversionRulesProvider getNameConversionRulesProvider(@NotNull String framework) {
    return new WebSymbolNameConversionRulesProvider() {
    };
  }

  @Override
  public @NotNull List<WebSymbol> getMatchingSymbols(@NotNull WebSymbolQualifiedName qualifiedName,
                                                     @NotNull WebSymbolsNameMatchQueryParams params,
                                                     @NotNull Stack<WebSymbolsScope> scope) {
    List<WebSymbol> result = new ArrayList<>();
    for (WebSymbol symbol : symbolsOf(qualifiedName.getQualifiedKind())) {
      // Names match only by exact, case-sensitive equality; web-types name patterns and conversion
      // rules are not applied in this stub.
      if (symbol.getName().equals(qualifiedName.getName())) result.add(symbol);
    }
    return result;
  }

  @Override
  public @NotNull List<WebSymbolsScope> getSymbols(@NotNull WebSymbolQualifiedKind qualifiedKind,
                                                   @NotNull WebSymbolsListSymbolsQueryParams params,
                                                   @NotNull Stack<WebSymbolsScope> scope) {
    return new ArrayList<>(symbolsOf(qualifiedKind));
  }

  @Override
  public @NotNull List<WebSymbolCodeCompletionItem> getCodeCompletions(@NotNull WebSymbolQualifiedName qualifiedName,
                                                                       @NotNull WebSymbolsCodeCompletionQueryParams params,
                                                                       @NotNull Stack<WebSymbolsScope> scope) {
    List<WebSymbolCodeCompletionItem> result = new ArrayList<>();
    for (WebSymbol symbol : symbolsOf(qualifiedName.getQualifiedKind())) {
      if (symbol.getName().startsWith(qualifiedName.getName())) result.add(WebSymbolCodeCompletionItem.create(symbol.getName(), symbol));
    }
    return result;
  }

  private @NotNull List<WebSymbol> symbolsOf(@NotNull WebSymbolQualifiedKind qualifiedKind) {
    List<WebSymbol> result = new ArrayList<>();
    myWebTypes.forEach((webTypes, origin) -> {
      Map<String, JsonNode> namespace = webTypes.getContributions().get(qualifiedKind.getNamespace());
      JsonNode kind = namespace == null ? null : namespace.get(qualifiedKind.getKind());
      if (kind == null || !kind.isArray()) return;
      for (JsonNode contribution : kind) {
        JsonNode name = contribution.get("name");
        if (name != null && name.isTextual()) result.add(new ContributionSymbol(name.asText(), qualifiedKind, origin));
      }
    });
    return result;
  }

  private record ContributionSymbol(@NotNull String name, @NotNull WebSymbolQualifiedKind kind, @NotNull WebSymbolOrigin origin)
    implements WebSymbol {
    @Override
    public @NotNull String getName() {
      return name;
    }

    @Override
    public @NotNull WebSymbolQualifiedKind getQualifiedKind() {
      return kind;
    }

    @Override
    public @NotNull WebSymbolOrigin getOrigin() {
      return origin;
    }

    @Override
    public @NotNull Pointer<ContributionSymbol> createPointer() {
      return Pointer.hardPointer(this);
    }
  }
}
