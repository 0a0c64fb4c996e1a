/*
 * Immutable holder of the four strings that make up a comment-based completion context.
 */
package com.intellij.ml.llm.core

data class ContextInfo(val displayText: String, val internalText: String, val attachments: String , val indent: String)
