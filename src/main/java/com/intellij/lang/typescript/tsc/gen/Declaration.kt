/*
 * Node that declares a required symbol and an optional local symbol.
 */
package com.intellij.lang.typescript.tsc.gen

interface Declaration : Node
{
   val _declarationBrand: Any
   val symbol: Symbol
   val localSymbol: Symbol?
}
