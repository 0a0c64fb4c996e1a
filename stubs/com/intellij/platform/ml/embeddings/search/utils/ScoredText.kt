// Stand-in for the host platform's ScoredText: a text found by an embedding search and its similarity to the query.
package com.intellij.platform.ml.embeddings.search.utils

data class ScoredText(val text: String, val similarity: Double)
