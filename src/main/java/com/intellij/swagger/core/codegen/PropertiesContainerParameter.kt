/*
 * Renders a set of name/value pairs as one token. For example, pairs (a,1) and (b,2) become
 * --additional-properties=a=1,b=2, following the set's iteration order.
 */
package com.intellij.swagger.core.codegen

import kotlin.Pair
import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

data class PropertiesContainerParameter(private val properties: Set<Pair<String, String>>) : CliParameter() {
  override fun asSequence(): Sequence<String> {
    val propertiesContent = properties.joinToString(separator = ",") { "${it.first}=${it.second}" }
    return sequenceOf("--$PROPERTIES_ARGUMENT=$propertiesContent")
  }
}
