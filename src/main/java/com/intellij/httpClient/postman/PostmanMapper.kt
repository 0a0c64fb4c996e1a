package com.intellij.httpClient.postman

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

/**
 * Reads Postman collection and environment files; fields the converter does not use are skipped.
 */
val postmanMapper: ObjectMapper = ObjectMapper()
  .registerKotlinModule()
  .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
