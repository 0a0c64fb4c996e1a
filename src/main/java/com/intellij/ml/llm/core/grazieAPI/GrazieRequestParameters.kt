package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import com.intellij.openapi.util.registry.Registry

/**
 * The parameters a chat request is sent with by default: the temperature of the registry key
 * llm.chat.temperature when it holds a number, otherwise none (the service's default).
 */
fun customTemperatureParameters(): Attributes {
  val temperature = runCatching { Registry.stringValue("llm.chat.temperature") }.getOrNull()?.trim()?.toDoubleOrNull()
                    ?: return Attributes()
  return Attributes().put(LLMParameters.Temperature, Attributes.Value.Double(temperature))
}
