/*
 * Serializable payload of a text value with an optional containing file.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import kotlinx.serialization.Serializable

@Serializable
data class SearchItemContents(val value: String, val containingFile: ContainingFile? = null)
