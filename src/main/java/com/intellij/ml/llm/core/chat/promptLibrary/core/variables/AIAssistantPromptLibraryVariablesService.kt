/*
 * Application-level service that exposes every prompt variable in declaration order. It builds a
 * Properties table mapping each non-obsolete variable's name to its autocompletion description.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core.variables

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.util.Properties

@Service(Service.Level.APP)
class AIAssistantPromptLibraryVariablesService {
  companion object {
    fun getInstance(): AIAssistantPromptLibraryVariablesService = service()
  }

  private val myAll = AIAssistantPromptLibraryVariable.values().toList()

  val all: List<AIAssistantPromptLibraryVariable> = myAll

  fun getProperties(cont: ((Properties) -> Unit)? = null): Properties {
    val properties = Properties()
    // Obsolete variables are left out, so PRODUCT appears in the table and PRODUCT_NAME does not.
    all.filter { !it.obsolete }.forEach { variable ->
      properties.setProperty(variable.toString(), variable.autocompleteDescription)
    }
    return properties
  }
}
