@file:JvmName("StrippedCodeViewerKt")

package com.intellij.ml.llm.core.chat.ui.codeSnippet

import com.intellij.lang.Language
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.chat.ui.chat.CodePartEditorInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.testFramework.LightVirtualFile

/**
 * A read-only viewer of [code] with no gutter decorations; its text follows the property until
 * [disposable] goes, when the viewer is released. The code lives in an in-memory file of [language],
 * marked as an AI Assistant file.
 */
fun createStrippedCodeViewer(project: Project, code: ObservableMutableProperty<String>, disposable: Disposable, language: Language): CodePartEditorInfo {
  val factory = EditorFactory.getInstance()
  val file = LightVirtualFile("snippet", language, code.get()).also { AIAssistantUIUtil.markAIAssistantFile(it) }
  val document = FileDocumentManager.getInstance().getDocument(file) ?: factory.createDocument(code.get())
  val editor = factory.createViewer(document, project) as EditorEx
  editor.setFile(file)
  code.afterChange(disposable) { text ->
    runWriteAction { document.setText(text) }
  }
  Disposer.register(disposable) { factory.releaseEditor(editor) }
  return CodePartEditorInfo(editor, editor.component, code, language)
}
