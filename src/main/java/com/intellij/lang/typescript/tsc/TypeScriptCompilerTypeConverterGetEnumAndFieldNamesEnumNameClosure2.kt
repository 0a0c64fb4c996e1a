/*
 * Maps a compiler Symbol to its escapedName string through a singleton function object.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.lang.typescript.tsc.gen.Symbol

internal object TypeScriptCompilerTypeConverterGetEnumAndFieldNamesEnumNameClosure2 : (Symbol) -> String {
  override fun invoke(symbol: Symbol): String {
    return symbol.escapedName
  }
}
