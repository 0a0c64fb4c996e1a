/*
 * Holds the prompt identifiers sent with language-model requests. Most are fixed constants grouped
 * by feature namespace, and one function derives an identifier from a chat source action.
 */
package com.intellij.ml.llm.core

import ai.grazie.model.llm.prompt.LLMPromptID
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage

/**
 * This id is fixed, so it sits outside the ids that getChatPromptId builds under ij.chat.request.
 */
val CHAT_TITLE_GENERATION_PROMPT_ID = LLMPromptID("ij.chat.title-generation")

fun getChatPromptId(sourceAction: ChatSessionStorage.SourceAction): LLMPromptID {
  // Turns the action name into lowercase words joined by hyphens; for example, EXPLAIN_CODE
  // becomes explain-code.
  val presentableName = sourceAction.name.replace("_", "-").lowercase()
  // Actions that open a chat get the ij.chat.request. prefix and all others get ij.editor., so
  // EXPLAIN_CODE with opensChat set yields ij.chat.request.explain-code.
  if (sourceAction.opensChat) {
    return LLMPromptID("ij.chat.request.${presentableName}")
  }
  else {
    return LLMPromptID("ij.editor.${presentableName}")
  }
}

val COMPLETION_INTENTION_PROMPT_ID = LLMPromptID("ij.completion.intention")
val COMPLETION_INLINE_PROMPT_ID = LLMPromptID("ij.completion.inline")

val NAME_SUGGESTION_PROMPT_ID = LLMPromptID("ij.refactorings.name-suggestion")

val REWORD_COMMIT_PROMPT_ID: LLMPromptID = LLMPromptID("ij.vcs.commit.reword-message")
val COMMIT_GENERATION_PROMPT_ID: LLMPromptID = LLMPromptID("ij.vcs.commit.generate-message")
val GENERATE_COMMIT_SUMMARY_PROMPT_ID: LLMPromptID = LLMPromptID("ij.vcs.history.generate-summary")

/**
 * This uses the same ij.editor. form that getChatPromptId produces for non-chat actions, so an
 * action named GENERATE_DOCUMENTATION with opensChat unset would map to this same id.
 */
val DOCUMENTATION_GENERATION_PROMPT_ID: LLMPromptID = LLMPromptID("ij.editor.generate-documentation")
val CONVERSION_ON_PASTE_PROMPT_ID: LLMPromptID = LLMPromptID("ij.editor.convert-language-on-paste")
val CONVERSION_OF_FILE_PROMPT_ID: LLMPromptID = LLMPromptID("ij.editor.convert-language-of-file")
val EDIT_REQUEST_PROMPT_ID: LLMPromptID = LLMPromptID("ij.editor.edit-request")

val INTENTION_RENAME_IDENTIFIER_PROMPT_ID: LLMPromptID = LLMPromptID("ij.intention.rename-identifier")
val INTENTION_AI_QUICKFIX_PROMPT_ID: LLMPromptID = LLMPromptID("ij.intention.auto-quickfix")
val INTENTION_TRANSFORMATION_PROMPT_ID: LLMPromptID = LLMPromptID("ij.intention.transformation")
val INTENTION_REFACTOR_THIS_PROMPT_ID: LLMPromptID = LLMPromptID("ij.intention.refactor-this")
val INTENTION_REFACTOR_EXPLANATION_PROMPT_ID: LLMPromptID = LLMPromptID("ij.intention.explain-refactoring")
val ACTION_FIX_PROBLEM_IN_CODE_PROMPT_ID: LLMPromptID = LLMPromptID("ij.intention.fix-problem-in-code")
val TEST_RUN_INTEGRATION_TESTS_PROMPT_ID: LLMPromptID = LLMPromptID("ij.testing.integration-tests")

val AQUA_GENERATE_TEST_FOR_PAGE_PROMPT_ID: LLMPromptID = LLMPromptID("ij.test.generate-for-page")

val PYTHON_ADD_TYPE_ANNOTATION_PROMPT_ID: LLMPromptID = LLMPromptID("ij.intention.python.add-type-annotations")
