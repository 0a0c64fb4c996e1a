/*
 * Lists the placeholder variables a library prompt may use, each with a description for
 * autocompletion. The obsolete entries can still be resolved, but they are kept out of
 * autocompletion.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core.variables

import com.intellij.openapi.application.ApplicationNamesInfo

enum class AIAssistantPromptLibraryVariable(val autocompleteDescription: String, val featured: Boolean = false, val obsolete: Boolean = false) {

  SELECTION("Currently selected code fragment with language name", true),
  LANGUAGE("Code fragment language or file language"),
  /**
   * The product name is read when the enum class initializes, so the description stores it as
   * fixed text.
   */
  PRODUCT("Current IDE (${ApplicationNamesInfo.getInstance().fullProductName})"),

  // obsolete, hidden from autocompletion
  SELECTION_RAW("Currently selected code fragment (not wrapped in Markdown quotes)", obsolete=true),
  SELECTION_LANG("Code fragment language or file language", obsolete=true),
  PRODUCT_NAME("Current IDE (${ApplicationNamesInfo.getInstance().fullProductName})", obsolete=true);
}
