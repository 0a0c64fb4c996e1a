// Stand-in for the web-symbols plug-in's WebSymbol: a named symbol of a kind in a namespace (html elements, attributes, ...).
package com.intellij.webSymbols;

import com.intellij.model.Pointer;
import com.intellij.model.Symbol;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public interface WebSymbol extends WebSymbolsScope, Symbol {
  String NAMESPACE_JS = "js";

  WebSymbolQualifiedKind JS_SYMBOLS = new WebSymbolQualifiedKind("js", "symbols");
  WebSymbolQualifiedKind JS_STRING_LITERALS = new WebSymbolQualifiedKind("js", "string-literals");
  WebSymbolQualifiedKind JS_PROPERTIES = new WebSymbolQualifiedKind("js", "properties");

  @NotNull String getName();

  @NotNull WebSymbolQualifiedKind getQualifiedKind();

  default @NotNull String getNamespace() {
    return getQualifiedKind().getNamespace();
  }

  @NotNull WebSymbolOrigin getOrigin();

  /** Whether the symbol only adds to symbols of the same name from other scopes. */
  default boolean getExtension() {
    return false;
  }

  /** The symbol's type in the language of its kind (a JSType for JavaScript symbols); null where it has none. */
  default @Nullable Object getType() {
    return null;
  }

  /** Further properties of the symbol by name (e.g. "read-only", "kind"). */
  default @NotNull Map<String, Object> getProperties() {
    return Map.of();
  }

  /** Whether the symbol must be given; null where not said. */
  default @Nullable Boolean getRequired() {
    return null;
  }

  /** The element the symbol was looked up from; null where none. */
  default @Nullable PsiElement getPsiContext() {
    return null;
  }

  @Override
  @NotNull Pointer<? extends WebSymbol> createPointer();

  @Override
  default long getModificationCount() {
    return 0;
  }
}
