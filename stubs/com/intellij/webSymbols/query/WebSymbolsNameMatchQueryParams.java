// Stand-in for the web-symbols plug-in's WebSymbolsNameMatchQueryParams: the options of a query (only its executor is read here).
package com.intellij.webSymbols.query;

public interface WebSymbolsNameMatchQueryParams {
  @org.jetbrains.annotations.NotNull WebSymbolsQueryExecutor getQueryExecutor();
}
