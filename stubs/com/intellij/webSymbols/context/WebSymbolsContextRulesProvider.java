// Stand-in for the web-symbols plug-in's WebSymbolsContextRulesProvider: context rules by context kind.
package com.intellij.webSymbols.context;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;

public interface WebSymbolsContextRulesProvider extends ModificationTracker {
  @NotNull MultiMap<String, WebSymbolsContextKindRules> getContextRules();
}
