// Stand-in for the web-symbols plug-in's WebSymbolsNameMatchQueryParams: the options of a query (none are read here).
package com.intellij.webSymbols.query;

public interface WebSymbolsNameMatchQueryParams {
}
