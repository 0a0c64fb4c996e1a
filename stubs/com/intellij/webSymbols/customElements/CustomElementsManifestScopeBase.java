// Stand-in for the web-symbols plug-in's CustomElementsManifestScopeBase: a scope over the custom-elements manifests added to it (their tags as html elements).
package com.intellij.webSymbols.customElements;

import com.fasterxml.jackson.databind.JsonNode;
import com.intellij.model.Pointer;
import com.intellij.util.containers.Stack;
import com.intellij.webSymbols.*;
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem;
import com.intellij.webSymbols.customElements.json.CustomElementsManifest;
import com.intellij.webSymbols.query.WebSymbolsCodeCompletionQueryParams;
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams;
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class CustomElementsManifestScopeBase implements WebSymbolsScope {
  private static final WebSymbolQualifiedKind HTML_ELEMENTS = new WebSymbolQualifiedKind("html", "elements");

  private final Map<CustomElementsManifest, CustomElementsJsonOrigin> myManifests = new IdentityHashMap<>();
  private long myModificationCount;

  protected void addCustomElementsManifest(@NotNull CustomElementsManifest manifest, @NotNull CustomElementsJsonOrigin origin) {
    myManifests.put(manifest, origin);
    myModificationCount++;
  }

  protected void removeCustomElementsManifest(@NotNull CustomElementsManifest manifest) {
    if (myManifests.remove(manifest) != null) {
      myModificationCount++;
    }
  }

  @Override
  public long getModificationCount() {
    return myModificationCount;
  }

  @Override
  public @NotNull List<WebSymbol> getMatchingSymbols(@NotNull WebSymbolQualifiedName qualifiedName,
                                                     @NotNull WebSymbolsNameMatchQueryParams params,
                                                     @NotNull Stack<WebSymbolsScope> scope) {
    List<WebSymbol> result = new ArrayList<>();
    for (WebSymbol symbol : elements(qualifiedName.getQualifiedKind())) {
      if (symbol.getName().equals(qualifiedName.getName())) result.add(symbol);
    }
    return result;
  }

  @Override
  public @NotNull List<WebSymbolsScope> getSymbols(@NotNull WebSymbolQualifiedKind qualifiedKind,
                                                   @NotNull WebSymbolsListSymbolsQueryParams params,
                                                   @NotNull Stack<WebSymbolsScope> scope) {
    return new ArrayList<>(elements(qualifiedKind));
  }

  @Override
  public @NotNull List<WebSymbolCodeCompletionItem> getCodeCompletions(@NotNull WebSymbolQualifiedName qualifiedName,
                                                                       @NotNull WebSymbolsCodeCompletionQueryParams params,
                                                                       @NotNull Stack<WebSymbolsScope> scope) {
    List<WebSymbolCodeCompletionItem> result = new ArrayList<>();
    for (WebSymbol symbol : elements(qualifiedName.getQualifiedKind())) {
      if (symbol.getName().startsWith(qualifiedName.getName())) result.add(WebSymbolCodeCompletionItem.create(symbol.getName(), symbol));
    }
    return result;
  }

  /**
   * This stub reads only the tag names of declarations whose customElement is true, as html
   * elements, and gives nothing for any other kind, while the plug-in's scope also gives symbols
   * for a declaration's attributes, events and other members.
   */
  private @NotNull List<WebSymbol> elements(@NotNull WebSymbolQualifiedKind qualifiedKind) {
    List<WebSymbol> result = new ArrayList<>();
    if (!qualifiedKind.equals(HTML_ELEMENTS)) return result;
    myManifests.forEach((manifest, origin) -> {
      for (JsonNode module : manifest.getModules()) {
        for (JsonNode declaration : module.path("declarations")) {
          JsonNode tagName = declaration.get("tagName");
          if (declaration.path("customElement").asBoolean() && tagName != null && tagName.isTextual()) {
            result.add(new ElementSymbol(tagName.asText(), origin));
          }
        }
      }
    });
    return result;
  }

  private record ElementSymbol(@NotNull String name, @NotNull WebSymbolOrigin origin) implements WebSymbol {
    @Override
    public @NotNull String getName() {
      return name;
    }

    @Override
    public @NotNull WebSymbolQualifiedKind getQualifiedKind() {
      return HTML_ELEMENTS;
    }

    @Override
    public @NotNull WebSymbolOrigin getOrigin() {
      return origin;
    }

    @Override
    public @NotNull Pointer<ElementSymbol> createPointer() {
      return Pointer.hardPointer(this);
    }
  }
}
