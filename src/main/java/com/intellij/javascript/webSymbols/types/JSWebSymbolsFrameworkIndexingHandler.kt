/*
 * Connects web-symbols type adjustment to JS indexing by passing each type given to
 * adjustTypeBeforeAdd on to JSWebSymbolsFrameworkSpecificHandler.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.lang.javascript.index.FrameworkIndexingHandler
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext

/**
 * JS types index entry point
 */
class JSWebSymbolsFrameworkIndexingHandler : FrameworkIndexingHandler() {

  override fun adjustTypeBeforeAdd(type: JSType, context: JSEvaluateContext): JSType =
    JSWebSymbolsFrameworkSpecificHandler.adjustTypeBeforeAdd(type, context)

}
