/*
 * Serializable argument shape with one required string field, pathToFile, for
 * kotlinx.serialization.
 */
package com.intellij.ml.llm.smartChat.endpoints

import kotlinx.serialization.Serializable

@Serializable
data class ReadFileArguments(val pathToFile: String)
