// Stand-in for the web-symbols plug-in's CustomElementsJsonOrigin: the origin of symbols read from a custom-elements manifest.
package com.intellij.webSymbols.customElements;

import com.intellij.webSymbols.WebSymbolOrigin;

public interface CustomElementsJsonOrigin extends WebSymbolOrigin {
}
