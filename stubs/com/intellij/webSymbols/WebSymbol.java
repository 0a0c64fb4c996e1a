// Stand-in for the web-symbols plug-in's WebSymbol: a named symbol of a kind in a namespace (html elements, attributes, ...).
package com.intellij.webSymbols;

import com.intellij.model.Pointer;
import com.intellij.model.Symbol;
import org.jetbrains.annotations.NotNull;

public interface WebSymbol extends WebSymbolsScope, Symbol {
  WebSymbolQualifiedKind JS_SYMBOLS = new WebSymbolQualifiedKind("js", "symbols");
  WebSymbolQualifiedKind JS_STRING_LITERALS = new WebSymbolQualifiedKind("js", "string-literals");
  WebSymbolQualifiedKind JS_PROPERTIES = new WebSymbolQualifiedKind("js", "properties");

  @NotNull String getName();

  @NotNull WebSymbolQualifiedKind getQualifiedKind();

  @NotNull WebSymbolOrigin getOrigin();

  /** Whether the symbol only adds to symbols of the same name from other scopes. */
  default boolean getExtension() {
    return false;
  }

  @Override
  @NotNull Pointer<? extends WebSymbol> createPointer();

  @Override
  default long getModificationCount() {
    return 0;
  }
}
