/*
 * Offers the language model a function that lists the class names of the project's Django models.
 * The llmFunction getter describes it with an empty argument schema. call collects the names
 * inside a read action and returns them as one bracketed, comma-separated string. isAvailable
 * shows the function only when a registry flag keyed by this class's simple name is on and the
 * project has at least one model.
 */
package com.intellij.ml.llm.python.ultimate.smartChat.django

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.python.ultimate.PythonUltimateLLMBundle
import com.intellij.ml.llm.python.ultimate.intentions.chat.PyLLMDjangoUtils
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

class DjangoAllModelsSmartChatEndpoint : SmartChatEndpoint {
  /**
   * As a getter, this builds a new LLMFunction on every access.
   */
  override val llmFunction: LLMFunction get() = kotlin.run {

    val name = "django_get_all_models"
    val description = """Use this function to get all available Django models.
Function takes no arguments and return list of strings - names of available Django models in the project.""".trimIndent()
    val json = """
      {
          "type": "object",
          "properties": {
          },
          "required": []
      }
  """.trimIndent()
    LLMFunction(name, description, parametersFromJson(json))
  }

  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    val modelsNames = readAction {
      PyLLMDjangoUtils.getAllModels(project).map { it.pyClass.name }
    }
    // For example, models Author and Book yield "[Author, Book]", and no models yield "[]".
    return FunctionCallResult.Success(modelsNames.joinToString(prefix = "[", postfix = "]", separator=", "))
  }

  override fun getPresentationString(): String
    = PythonUltimateLLMBundle.message("smart.chat.function.django.all.models.status")

  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
    // The key is built from the simple class name, so renaming the class changes which registry
    // flag controls it.
    if (!Registry.`is`("llm.smartChat.endpointEnabled.${this::class.java.simpleName}")) return false
    return readAction { PyLLMDjangoUtils.getAllModels(project).isNotEmpty() }
  }
}
