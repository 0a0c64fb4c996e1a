/*
 * Plain data holder pairing a text with its similarity value, not marked serializable.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

data class SearchResultWithScore(val text: String, val similarity: Double)
