// Stand-in for the web-symbols plug-in's WebSymbolsContext: the context a query runs in (its framework).
package com.intellij.webSymbols.context;

import org.jetbrains.annotations.Nullable;

public interface WebSymbolsContext {
  @Nullable String getFramework();
}
