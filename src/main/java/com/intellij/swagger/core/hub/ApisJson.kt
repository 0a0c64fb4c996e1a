package com.intellij.swagger.core.hub

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The hub's answer in the APIs.json format: the APIs found.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ApisJson {
  var apis: List<HubSpecification>? = null
}

/**
 * One API of the answer; its properties carry the specification URL ("Swagger") and the "X-..."
 * attributes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HubSpecification {
  var name: String? = null
  var description: String? = null
  var properties: List<Property>? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class Property {
  var type: String? = null
  var url: String? = null
  var value: String? = null
}
