/*
 * Adds a checkFlags value, typed as Any, to SymbolLinks.
 */
package com.intellij.lang.typescript.tsc.gen

interface TransientSymbolLinks : SymbolLinks {
    val checkFlags: Any
}
