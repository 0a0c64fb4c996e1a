// Stand-in for the web-symbols plug-in's WebSymbol: a named symbol of a kind in a namespace (html elements, attributes, ...).
package com.intellij.webSymbols;

import org.jetbrains.annotations.NotNull;

public interface WebSymbol extends WebSymbolsScope {
  @NotNull String getName();

  @NotNull WebSymbolQualifiedKind getQualifiedKind();

  @NotNull WebSymbolOrigin getOrigin();

  @Override
  default long getModificationCount() {
    return 0;
  }
}
