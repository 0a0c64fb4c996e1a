package com.intellij.docker.agent.util

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.util.concurrent.CompletableFuture

/**
 * Maps this object to a JSON String
 */
fun <T : Any> T.toJson(): String {
  // A new mapper is built per call; the Kotlin module lets data classes and nullable properties
  // serialize as declared.
  val mapper = ObjectMapper().registerKotlinModule()
  return mapper.writeValueAsString(this)
}

/**
 * Maps the JSON String of this future to the given data class.
 */
inline fun <reified T : Any> CompletableFuture<String>.thenMapJsonTo(): CompletableFuture<T> {
  // The type reference is captured here, outside the lambda, so the reified generic type survives
  // into the callback.
  val type = jacksonTypeRef<T>()
  return thenApply { it.mapJsonTo(type) }
}

/**
 * Maps this JSON String to the given data class.
 */
inline fun <reified T : Any> String.mapJsonTo(): T {
  return mapJsonTo(jacksonTypeRef<T>())
}

/**
 * Maps this JSON String to the given type reference.
 */
fun <T : Any> String.mapJsonTo(type: TypeReference<T>): T {
  // Unknown JSON fields are ignored, so a response carrying extra properties still maps; a missing
  // non-null property still throws.
  val objectMapper = ObjectMapper().registerKotlinModule().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
  return objectMapper.readValue(this, type)
}
