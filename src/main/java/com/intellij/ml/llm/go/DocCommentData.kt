/*
 * Pairs a documentation code string with a flag marking it finished.
 */
package com.intellij.ml.llm.go

internal data class DocCommentData(val docCode: String, val isFinished: Boolean)
