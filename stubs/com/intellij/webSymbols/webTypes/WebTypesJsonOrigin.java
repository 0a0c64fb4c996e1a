// Stand-in for the web-symbols plug-in's WebTypesJsonOrigin: the origin of symbols read from a web-types file.
package com.intellij.webSymbols.webTypes;

import com.intellij.webSymbols.WebSymbolOrigin;

public interface WebTypesJsonOrigin extends WebSymbolOrigin {
}
