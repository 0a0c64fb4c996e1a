/*
 * Handles a click on an enum-value inlay hint by reading the hint's payloads from the action
 * event. The action shows only when the payloads hold both a text and a pointer that still
 * resolves to an enum field. When run, it writes that text as the field's explicit value inside a
 * command and a write action. getPayload is the single check that update and actionPerformed
 * share.
 */
package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.codeInsight.hints.declarative.PsiPointerInlayActionPayload
import com.intellij.codeInsight.hints.declarative.StringInlayActionPayload
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.typescript.intentions.TypeScriptAddExplicitEnumValuesIntention
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.command.CommandProcessor

class TypeScriptAddEnumTextInlayAction : AnAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val enumEntryString = getPayload(e)
    // Without a payload the action is hidden and keeps its generic text; otherwise the text names
    // the value to add, such as 3 for a hint showing " = 3".
    e.presentation.text = if (enumEntryString == null) {
      e.presentation.setEnabledAndVisible(false)
      JavaScriptBundle.message("action.TypeScriptAddEnumTextInlayAction.text")
    } else {
      e.presentation.setEnabledAndVisible(true)
      JavaScriptBundle.message("command.name.add.explicit.value", enumEntryString.first)
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The payload is read again rather than carried over from update; if the pointer no longer
    // resolves to an enum field, nothing happens.
    val payload = getPayload(e) ?: return
    val (enumEntryString, field) = payload

    e.project?.let { project ->
      CommandProcessor.getInstance().executeCommand(
        project,
        {
          // The PSI edit needs write access, and the surrounding command groups it as a single
          // named editor operation.
          WriteAction.run<Throwable> {
            TypeScriptAddExplicitEnumValuesIntention.appendEnumValue(field, enumEntryString)
          }
        },
        JavaScriptBundle.message("command.name.add.explicit.value", enumEntryString),
        null
      )
    }
  }

  private fun getPayload(e: AnActionEvent): Pair<String, TypeScriptEnumField>? {
    val providerId = e.getData(InlayHintsProvider.PROVIDER_ID)
    // Only payloads from the enum-values inlay provider are accepted; hints from any other
    // provider return null.
    if (providerId == TypeScriptDeclarativeEnumValuesInlayProvider.PROVIDER_ID) {
      val payloads = e.getData(InlayHintsProvider.INLAY_PAYLOADS)
      if (payloads == null) return null

      val payload = payloads[TypeScriptDeclarativeEnumValuesInlayProvider.ENUM_ENTRY_TEXT_PAYLOAD] as? StringInlayActionPayload
      if (payload == null) return null

      val psiPayload = payloads[TypeScriptDeclarativeEnumValuesInlayProvider.ENUM_FIELD_PSI_PAYLOAD] as? PsiPointerInlayActionPayload
      if (psiPayload == null) return null

      // The smart pointer can lose its element after edits, so a null or non-enum-field element
      // also gives null.
      val field = psiPayload.pointer.element as? TypeScriptEnumField
      if (field == null) return null

      return payload.text to field
    }
    return null
  }
}
