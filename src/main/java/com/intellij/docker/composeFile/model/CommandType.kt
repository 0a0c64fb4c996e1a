/*
 * Handles a compose command given either as a single string or as a list. It turns the value into
 * one command line and finds the name of the service that declares it.
 */
package com.intellij.docker.composeFile.model

import com.intellij.docker.composeFile.dsl.Markers
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence

class CommandType(typeName: String) : StringOrListType(typeName), Markers.RemoteCommand {
  override fun buildCommandLine(psiKeyValue: YAMLKeyValue): String? {
    // Example: a list [npm, start] gives "npm start". List items that are not scalars are skipped,
    // and any other value kind gives null.
    return when (val value = psiKeyValue.value) {
      is YAMLScalar -> value.textValue
      is YAMLSequence -> value.items.mapNotNull { it.value as? YAMLScalar }.joinToString(" ") { it.textValue }
      else -> null
    }
  }

  override fun getServiceName(psiKeyValue: YAMLKeyValue): String? {
    // Walks up from the command's mapping to the key that owns it, so services: web: command:
    // gives "web", trimmed of spaces and control characters.
    return psiKeyValue.parentMapping?.parent?.let {
      (it as? YAMLKeyValue)?.keyText?.trim { c -> c <= ' ' }
    }
  }
}
