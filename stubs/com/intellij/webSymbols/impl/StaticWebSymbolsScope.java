// Stand-in for the web-symbols plug-in's StaticWebSymbolsScope: a scope of symbols read from static definitions, with context rules.
package com.intellij.webSymbols.impl;

import com.intellij.model.Pointer;
import com.intellij.webSymbols.WebSymbolsScope;
import com.intellij.webSymbols.context.WebSymbolsContextRulesProvider;
import com.intellij.webSymbols.query.WebSymbolNameConversionRulesProvider;
import org.jetbrains.annotations.NotNull;

public interface StaticWebSymbolsScope extends WebSymbolsScope, WebSymbolsContextRulesProvider {
  @NotNull WebSymbolNameConversionRulesProvider getNameConversionRulesProvider(@NotNull String framework);

  @Override
  @NotNull Pointer<? extends StaticWebSymbolsScope> createPointer();
}
