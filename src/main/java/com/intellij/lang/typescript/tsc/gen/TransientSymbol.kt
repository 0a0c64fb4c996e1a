package com.intellij.lang.typescript.tsc.gen

/**
 * A symbol whose links can be read directly through getLinks.
 */
interface TransientSymbol : Symbol {
    fun getLinks(): TransientSymbolLinks;
}
