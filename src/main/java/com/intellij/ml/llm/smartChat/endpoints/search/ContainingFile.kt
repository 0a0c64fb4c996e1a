package com.intellij.ml.llm.smartChat.endpoints.search

import kotlinx.serialization.Serializable

/**
 * The file a search result was read from and its modification count at that time, so a cached result can tell it is stale.
 */
@Serializable
data class ContainingFile(val url: String, val timeStamp: Long)
