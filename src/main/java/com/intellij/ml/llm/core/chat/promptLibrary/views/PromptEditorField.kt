/*
 * Builds the editor used to write prompt-library prompts. createFile makes an in-memory PSI file
 * of the type registered for the "ft" extension and attaches the prompt-library variable
 * properties to it as default template properties. createEditor opens an editor on that file's
 * document, or on a blank document when no file is given. It hides gutter decorations, turns on
 * soft wraps, releases the editor when a Disposable is disposed and installs a highlighter that
 * layers template syntax over plain text.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.views

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.impl.FileTemplateHighlighter
import com.intellij.ide.fileTemplates.impl.FileTemplateTokenType
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariablesService
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorSettings
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.util.LayerDescriptor
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.tree.IElementType
import java.util.Properties

private val VELOCITY_FILE_NAME: FileType
  get() {
    // Looked up on each access; getFileTypeByExtension returns FileTypes.UNKNOWN when no type is
    // registered for "ft", and createFile checks for that.
    return FileTypeManager.getInstance().getFileTypeByExtension("ft")
  }

fun createEditor(disposable: Disposable, project: Project, file: PsiFile?): Editor {
  val factory: EditorFactory = EditorFactory.getInstance()
  // A null file, or a file with no document, gives a standalone empty document that is not linked
  // to any PSI.
  val doc: Document = createDocument(file)
  val editor: Editor = factory.createEditor(doc, project)
  val settings: EditorSettings = editor.settings
  settings.isVirtualSpace = false
  settings.isLineMarkerAreaShown = false
  settings.isIndentGuidesShown = false
  settings.isLineNumbersShown = false
  settings.isFoldingOutlineShown = false
  // Adds three extra columns and three extra lines of scrollable space past the text.
  settings.additionalColumnsCount = 3
  settings.additionalLinesCount = 3
  settings.isCaretRowShown = false
  settings.isUseSoftWraps = true

  // The editor is released only when the given Disposable is disposed, so callers must dispose it.
  disposable.whenDisposed {
    factory.releaseEditor(editor)
  }

  (editor as EditorEx).highlighter = createHighlighter()

  return editor
}


fun createFile(project: Project, name: String): PsiFile? {

  val velocityFileType = VELOCITY_FILE_NAME
  // With no file type for "ft", callers get null and createEditor falls back to a plain document.
  if (velocityFileType == FileTypes.UNKNOWN) return null

  // "$$name" yields a literal dollar sign followed by the name, e.g. "review" gives
  // "$review.txt.ft"; the file starts empty with its event system enabled.
  val psiFile = PsiFileFactory.getInstance(project).createFileFromText("$$name.txt.ft", velocityFileType, "", 0L, true)

  // add prompt library attributes to the psi file
  val properties: Properties = AIAssistantPromptLibraryVariablesService.getInstance().getProperties()

  // The properties are stored on the view provider under the template-properties key, so template
  // features working on this file can see the variables.
  psiFile.viewProvider.putUserData(FileTemplateManager.DEFAULT_TEMPLATE_PROPERTIES, properties)
  return psiFile
}

private val TEXT_TOKEN: IElementType = FileTemplateTokenType.TEXT

private fun createDocument(file: PsiFile?): Document {
  val document = file?.let {
    PsiDocumentManager.getInstance(file.project).getDocument(file)
  }
  return document ?: EditorFactory.getInstance().createDocument("")
}

private fun createHighlighter(): EditorHighlighter {
  val fileType = FileTypes.PLAIN_TEXT
  // Falls back to PlainSyntaxHighlighter when no highlighter is registered for plain text.
  val originalHighlighter: SyntaxHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(fileType, null, null) ?: PlainSyntaxHighlighter()
  val scheme: EditorColorsScheme = EditorColorsManager.getInstance().globalScheme
  // FileTemplateHighlighter lexes the template constructs, and the tokens it marks as TEXT are
  // lexed again by the plain-text highlighter registered below.
  val highlighter = LayeredLexerEditorHighlighter(FileTemplateHighlighter(), scheme)
  highlighter.registerLayer(TEXT_TOKEN, LayerDescriptor(originalHighlighter, ""))
  return highlighter
}
