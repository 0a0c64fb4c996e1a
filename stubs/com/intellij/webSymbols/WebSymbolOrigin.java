// Stand-in for the web-symbols plug-in's WebSymbolOrigin: the library and version a symbol comes from.
package com.intellij.webSymbols;

import org.jetbrains.annotations.Nullable;

public interface WebSymbolOrigin {
  @Nullable String getLibrary();

  @Nullable String getVersion();

  /** An origin naming no library and no version. */
  static WebSymbolOrigin empty() {
    return new WebSymbolOrigin() {
      @Override
      public @Nullable String getLibrary() {
        return null;
      }

      @Override
      public @Nullable String getVersion() {
        return null;
      }
    };
  }
}
