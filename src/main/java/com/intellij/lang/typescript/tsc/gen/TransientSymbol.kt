package com.intellij.lang.typescript.tsc.gen

/**
 * A symbol whose links can be read directly through links.
 */
interface TransientSymbol : Symbol {
    val links: TransientSymbolLinks?
}
