/*
 * Turns a JSON schema string into LLM function parameters by parsing it into a JSON object first.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.utils.json.JSONObject
import org.intellij.lang.annotations.Language

fun parametersFromJson(@Language("JSON") json : String) = LLMFunctionParameters(JSONObject(json))
