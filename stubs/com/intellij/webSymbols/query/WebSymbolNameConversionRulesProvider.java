// Stand-in for the web-symbols plug-in's WebSymbolNameConversionRulesProvider: how a framework's symbol names convert (no members are called here).
package com.intellij.webSymbols.query;

public interface WebSymbolNameConversionRulesProvider {
}
