/*
 * Bundles a piece of code with its language and file name.
 */
package com.intellij.ml.llm.completion.inline.requests

data class Snippet(val code: CharSequence, val language: String, val fileName: String)
