@file:JvmName("PasteConvertDialog")

package com.intellij.ml.llm.intentions.conversion.ui

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

/**
 * Asks whether a snippet pasted in sourceLanguage should be converted to targetLanguage; true when
 * the user agrees.
 */
internal fun createAndAskDialog(project: Project, sourceLanguage: PasteConvertLanguage, targetLanguage: PasteConvertLanguage): Boolean =
  Messages.showOkCancelDialog(
    project,
    LLMBundle.message("paste.convert.dialog.message", sourceLanguage.displayName, targetLanguage.displayName),
    LLMBundle.message("paste.convert.dialog.title"),
    LLMBundle.message("paste.convert.dialog.convert"),
    LLMBundle.message("paste.convert.dialog.keep"),
    Messages.getQuestionIcon(),
  ) == Messages.OK
