/*
 * Gates actions that need a writable text editor: the action is disabled when there is no project,
 * no selected text editor, or the selected editor's document is read-only.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager

object AIAssistantChatActionsUtil {

    internal fun updateSelectionDependentAction(e: AnActionEvent) {
        val project = e.project
        if (project == null) {
            e.presentation.isEnabled = false
            return
        }

        val currentEditor = FileEditorManager.getInstance(project).selectedTextEditor
        if (currentEditor == null) {
            e.presentation.isEnabled = false
            return
        }

        if (!currentEditor.document.isWritable) {
            e.presentation.isEnabled = false
            return
        }

        // Visibility is set only on this success path, so the disabled branches leave it
        // unchanged.
        e.presentation.isEnabledAndVisible = true
    }

}
