/*
 * Reads a lifecycle script in one of three JSON shapes into a LifecycleScript holding Commands. A
 * string becomes one unnamed command flagged true. An array becomes one unnamed command flagged
 * false, with each element as text. An object yields commands named by its keys. Any other shape
 * throws JsonMappingException.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel.LifecycleScript

internal object LifecycleScriptDeserializer : JsonDeserializer<LifecycleScript>() {
  override fun deserialize(p: JsonParser, ctxt: DeserializationContext): LifecycleScript {
    val node = p.codec.readTree<JsonNode>(p)
    return when {
      node.isTextual -> LifecycleScript(listOf(LifecycleScript.Command(null, true, listOf(node.asText()))))
      node.isArray -> LifecycleScript(listOf(LifecycleScript.Command(null, false, node.map { it.asText() })))
      // Each value is handled like the top level but named; an array of objects instead gives one
      // command per element, each read by a fresh Kotlin ObjectMapper.
      node.isObject -> LifecycleScript(node.fields().asSequence().flatMap { (name, command) ->
        if (command.isTextual) listOf(LifecycleScript.Command(name, true, listOf(command.asText())))
        else if (command.isArray) {
          val cmds = command.elements().asSequence().toList()
          // An empty array passes all() and yields one command with no arguments.
          if (cmds.all { it.isTextual }) listOf(LifecycleScript.Command(name, false, cmds.map{ it.asText() }))
          else {
            // Arrays that mix strings with other nodes, or hold non-object elements, are rejected
            // here.
            if (!command.all { it.isObject }) throw JsonMappingException(p, "Cannot parse lifecycle script")
            cmds.map {
              val om = ObjectMapper().registerKotlinModule()
              om.readValue<LifecycleScript.Command>(it.toString())
            }
          }
        }
        else throw JsonMappingException(p, "Cannot parse lifecycle script")
      }.toList())
      else -> throw JsonMappingException(p, "Cannot parse lifecycle script")
    }
  }
}
