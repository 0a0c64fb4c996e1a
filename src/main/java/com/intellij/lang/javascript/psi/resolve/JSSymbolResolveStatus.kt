/*
 * Copies a resolve status's import, problem and substitutor, or nulls when it is null, and adds a
 * partial flag.
 */
package com.intellij.lang.javascript.psi.resolve

class JSSymbolResolveStatus(r: JSResolveStatus?, val isPartial: Boolean) : JSResolveStatus(r?.myImportUsed, r?.myResolveProblem, r?.substitutor)
