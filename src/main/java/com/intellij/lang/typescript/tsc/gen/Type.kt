/*
 * Read-only view of a compiler type: flags, id, checker, symbol, alias symbol and arguments, plus
 * links to related types.
 */
package com.intellij.lang.typescript.tsc.gen

interface Type {

    val flags: Int
    val id: Int
    val checker: Any
    val symbol: Symbol?
    val pattern: Any?
    val aliasSymbol: Symbol?
    val aliasTypeArguments: List<Type>?
    val permissiveInstantiation: Type?
    val restrictiveInstantiation: Type?
    val uniqueLiteralFilledInstantiation: Type?
    val immediateBaseConstraint: Type?
    val widened: Type?
}
