package com.intellij.swagger.core.codegen.completion

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Bundled metadata of one code generator (`codegen.meta/<generatorId>.json`): the languages it
 * offers and, per language, the additional properties it accepts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CodegenMeta @JsonCreator constructor(
  @param:JsonProperty("languages") languages: List<String>?,
  @param:JsonProperty("propertiesByLanguage") propertiesByLanguage: Map<String, List<PropertyMeta>>?
) {
  val languages: List<String> = languages.orEmpty()
  val propertiesByLanguage: Map<String, List<PropertyMeta>> = propertiesByLanguage.orEmpty()
}
