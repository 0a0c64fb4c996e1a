// Stand-in for the web-symbols plug-in's WebSymbolsContextKindRules: the rules of one context kind (no members are called here).
package com.intellij.webSymbols.context;

public final class WebSymbolsContextKindRules {
}
