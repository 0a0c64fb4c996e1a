/*
 * Answers the chat model's request for the code of a Django model. llmFunction describes the
 * function's name and purpose, and gives a JSON schema with a single required string parameter,
 * modelName. call decodes the arguments into DjangoModelArguments and, inside a read action, looks
 * up the model by exact class name among the project's Django models. It returns the class text,
 * or only the signature text when the class is longer than the text limit. isAvailable turns the
 * endpoint on only when a registry key is set and the project has at least one Django model.
 */
package com.intellij.ml.llm.python.ultimate.smartChat.django

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.python.context.PYTHON_MAX_TEXT_LENGTH_TO_SEND
import com.intellij.ml.llm.python.context.PythonContextUtils
import com.intellij.ml.llm.python.ultimate.PythonUltimateLLMBundle
import com.intellij.ml.llm.python.ultimate.intentions.chat.PyLLMDjangoUtils
import com.intellij.ml.llm.smartChat.endpoints.MalformedArgumentsError
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class DjangoModelTextOrSignatureSmartChatEndpoint : SmartChatEndpoint {
  override val llmFunction: LLMFunction get() = kotlin.run {
    val name = "django_get_model_code"
    val description = """Use this function to get the code of a Django model by its name.
Function returns the model class code, or only its signatures when the code is too long.""".trimIndent()
    val json = """
      {
          "type": "object",
          "properties": {
              "modelName": {
                  "type": "string",
                  "description": "The name of the Django model class."
              }
          },
          "required": ["modelName"]
      }
  """.trimIndent()
    LLMFunction(name, description, parametersFromJson(json))
  }

  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    // Input that is not JSON, or that has no modelName, makes the decoder throw
    // SerializationException; the call then returns a malformed-arguments error instead of
    // failing.
    val arguments = try { Json.decodeFromString<DjangoModelArguments>(serializedArguments) }
                    catch (e: SerializationException) { return FunctionCallResult.Error(MalformedArgumentsError()) }
    val text = readAction {
      // The first model whose class name equals modelName exactly is used. The null returned when
      // nothing matches becomes the not-found error below.
      val pyClass = PyLLMDjangoUtils.getAllModels(project).map { it.pyClass }.firstOrNull { it.name == arguments.modelName }
                    ?: return@readAction null
      // A model longer than the text limit is sent as its signatures only.
      pyClass.text.takeIf { it.length <= PYTHON_MAX_TEXT_LENGTH_TO_SEND } ?: PythonContextUtils.getClassSignatureText(pyClass)
    } ?: return FunctionCallResult.Error(DjangoModelNotFoundError("Failed: no Django model ${arguments.modelName} in the project"))
    return FunctionCallResult.Success(text)
  }

  override fun getPresentationString(): String
    = PythonUltimateLLMBundle.message("smart.chat.function.django.model.code.status")

  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
    // The registry key is built from the class's simple name, so renaming the class changes the
    // key that is checked:
    // llm.smartChat.endpointEnabled.DjangoModelTextOrSignatureSmartChatEndpoint.
    if (!Registry.`is`("llm.smartChat.endpointEnabled.${this::class.java.simpleName}")) return false
    return readAction { PyLLMDjangoUtils.getAllModels(project).isNotEmpty() }
  }
}
