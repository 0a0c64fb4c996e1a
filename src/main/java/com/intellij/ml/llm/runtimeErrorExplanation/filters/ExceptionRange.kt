/*
 * Console offsets of one error; a null end means still open.
 */
package com.intellij.ml.llm.runtimeErrorExplanation.filters

data class ExceptionRange(var startOffset: Int, var endOffset: Int?)
