/*
 * Builds the settings form for one prompt-library entry: a text editor for the prompt body with a
 * toolbar of variable buttons under it, followed by a name field and two checkboxes. The name and
 * both flags are wrapped as observables and bound to their controls. The body is copied into the
 * editor once, and every later edit is written back to the prompt. The bordered editor panel
 * answers editor data requests, so toolbar actions work on this editor.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.views

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPromptLibrarySettingsPageSession
import com.intellij.ml.llm.core.chat.ui.asObservable
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.JBColor
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.application
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import kotlinx.coroutines.Dispatchers

/**
 * The disposable only goes to createEditor; the document listener is released with the editor's
 * own disposable.
 */
fun promptEditor(
  disposable: Disposable,
  session: AIAssistantPromptLibrarySettingsPageSession,
  project: Project,
  prompt: AIAssistantPrompt
): DialogPanel {
  val cs = session.cs

  // Each wrapper is built with the session's coroutine scope and the EDT dispatcher.
  val name = prompt.name.asObservable(cs, Dispatchers.EDT)
  val waitForInput = prompt.waitForInput.asObservable(cs, Dispatchers.EDT)
  val showInPopup = prompt.showInPopup.asObservable(cs, Dispatchers.EDT)

  val file = createFile(project, prompt.id)
  // The cast is needed for scrollPane and disposable below; it throws if createEditor returns
  // another Editor type.
  val editor = createEditor(disposable, project, file) as EditorImpl

  // Text changes need a write action; loading the text before the listener is added keeps this
  // first load from being written back.
  application.runWriteAction { editor.document.setText(prompt.content.value) }
  editor.document.addDocumentListener(object : DocumentListener {
    override fun documentChanged(event: DocumentEvent) {
      // The whole text is copied on each change, so prompt.content always matches the editor.
      prompt.content.value = event.document.text
    }
  }, editor.disposable)

  editor.scrollPane.border = JBUI.Borders.empty()

  val toolbar = ActionManager.getInstance()
    .createActionToolbar("AIAssistantPromptEditorButtons", AIAssistantVariableButtonsActionGroup, true)
    .apply {
      // Toolbar actions take their data context from the editor component.
      targetComponent = editor.component
      component.background = editor.contentComponent.background
      component.border = JBUI.Borders.empty()
    }

  val editorPanel = object : BorderLayoutPanel(), DataProvider {
    init {
      border = JBUI.Borders.compound(JBUI.Borders.customLine(JBColor.border(), 1), JBUI.Borders.empty(6, 8))
      background = editor.contentComponent.background
      addToCenter(editor.component)
      addToBottom(toolbar.component)
      // Empty paddings stop the DSL layout from adding its own insets around the border.
      putClientProperty(DslComponentProperty.VISUAL_PADDINGS, UnscaledGaps.EMPTY)
      preferredSize = JBDimension(300, 300)
    }

    // Only the EDITOR key is answered; any other key returns null.
    override fun getData(dataId: String): EditorImpl? = when (dataId) {
      PlatformDataKeys.EDITOR.name -> editor
      else -> null
    }
  }

  return panel {
    row {
      cell(editorPanel)
        .align(AlignX.FILL)
    }.bottomGap(BottomGap.SMALL)
    // The binding ties the field to the observable created above.
    row(LLMBundle.message("promptlibrary.settings.label.prompt.name")) { textField().bindText(name) }
    row {
      checkBox(LLMBundle.message("promptlibrary.settings.checkbox.waitForInput"))
        .comment(LLMBundle.message("promptlibrary.settings.checkbox.waitForInput.hint"))
        .bindSelected(waitForInput)
    }
    row {
      checkBox(LLMBundle.message("promptlibrary.settings.checkbox.showInPopup"))
        .comment(LLMBundle.message("promptlibrary.settings.checkbox.showInPopup.hint"))
        .bindSelected(showInPopup)
    }
  }
}
