/*
 * Serializable argument shape for expand_search_result: one required searchId string.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import kotlinx.serialization.Serializable

@Serializable
data class ExpandSearchResultArguments(val searchId: String)
