package com.intellij.ml.llm.core.chat.session

import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import kotlinx.serialization.Serializable

/**
 * What the chat history keeps of a session: the action it was started by and, for each answered
 * function call, the call and its result message.
 */
class ChatSessionStorage {
  /**
   * The action a chat was started by; [opensChat] tells whether it opens the chat tool window or
   * works in the editor.
   */
  enum class SourceAction(val opensChat: Boolean) {
    CUSTOM_CHAT(true),
    ERROR_MESSAGE(true),
    EXPLAIN_CODE_INTENTION(true),
    EXPLAIN_COMMIT(true),
    FIND_PROBLEMS_INTENTION(true),
    REFACTOR_THIS(true),
    PROMPT_LIBRARY(true),
    GENERATE_UNIT_TESTS(true),
    GENERATE_CODE_INPLACE(false),
    PYTHON_DJANGO_ADMIN_FOR_MODEL_INTENTION(true),
    PYTHON_DJANGO_CUSTOM_INTENTION(true),
    PYTHON_DJANGO_CUSTOM_SMART_CHAT_INTENTION(true),
    PYTHON_DJANGO_SERIALIZER_FOR_MODEL_INTENTION(true),
    PYTHON_DJANGO_VIEW_FOR_MODEL_INTENTION(true),
    PYTHON_EXPLAIN_DATA_FRAME(true),
    PYTHON_FILE_SIGNATURES_CUSTOM_INTENTION(true),
  }

  @Serializable
  data class SerializedFunctionCall(
    val functionName: String,
    val functionArguments: String,
    val functionMessage: LLMChatFunctionMessage,
  )
}
