@file:JvmName("HttpClientDynamicVariablesDocumentation")

package com.intellij.httpClient.http.request.run.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables
import org.jetbrains.annotations.Nls

/**
 * The documentation of a dynamic variable (its name without the `$`, arguments allowed): its
 * argument lists, e.g. "$random.integer(from: INTEGER, to: INTEGER)"; null for unknown names.
 */
@Nls
fun getDynamicVariableDescription(name: String): String? {
  val variableName = name.substringBefore('(').trim()
  val description = HttpClientDynamicVariables.getInstance().variablesCollection.findByName(variableName) ?: return null
  val usages = when (val value = description.value) {
    is HttpClientDynamicVariableValue.FunctionValue -> value.overloads.map { overload ->
      overload.parameters.joinToString(prefix = "\$$variableName(", postfix = ")") { "${it.name}: ${it.type}" }
    }
    else -> listOf("\$$variableName")
  }
  return usages.joinToString("<br>", prefix = "<div class='content'>", postfix = "</div>")
}
