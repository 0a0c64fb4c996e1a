package com.intellij.swagger.core.codegen.completion

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One additional property a generator accepts for a language: its name, default value and a short
 * description shown as a hint.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PropertyMeta @JsonCreator constructor(
  @param:JsonProperty("propertyName") val propertyName: String,
  @param:JsonProperty("defaultValue") val defaultValue: String?,
  @param:JsonProperty("hint") val hint: String?
)
