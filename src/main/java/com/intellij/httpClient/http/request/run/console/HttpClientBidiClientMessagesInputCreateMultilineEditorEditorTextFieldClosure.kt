/*
 * A multiline editor text field that passes false for both the viewer and one-line flags, so it is
 * editable and can span several lines. When the editor is built, it gets both scrollbars, soft
 * wraps, the default caret width and a small left inset, and its caret is placed at the given
 * offset. Data requests for context languages return the single language given at construction.
 * The PSI file is offered only through the background data provider; every other request goes to
 * the superclass.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ValueKey
import com.intellij.psi.PsiFile
import com.intellij.ui.EditorTextField
import com.intellij.util.ui.JBUI
import javax.swing.border.CompoundBorder

@Suppress("UnstableApiUsage")
internal class HttpClientBidiClientMessagesInputCreateMultilineEditorEditorTextFieldClosure(
  private val caretOffset: Int,
  private val language: Language,
  private val file: PsiFile?,
  document: Document?,
  project: Project,
  fileType: LanguageFileType?,
) : EditorTextField(document, project, fileType, false, false) {
  /**
   * The base editor is created first and then adjusted in place, so anything the superclass sets
   * up is kept unless it is overridden here.
   */
  override fun createEditor(): EditorEx = super.createEditor().also { editor ->
    editor.setHorizontalScrollbarVisible(true)
    editor.setVerticalScrollbarVisible(true)
    editor.settings.apply {
      this.isUseSoftWraps = true
      this.lineCursorWidth = EditorUtil.getDefaultCaretWidth()
    }
    // additional padding on the left
    editor.contentComponent.border = CompoundBorder(editor.contentComponent.border, JBUI.Borders.emptyLeft(2))
    // The offset is passed straight to the caret model with no clamping, so it must fit the
    // document's length.
    editor.caretModel.moveToOffset(caretOffset)
  }

  override fun getData(dataId: String): Any? {
    return ValueKey.match(dataId)
      .ifEq(LangDataKeys.CONTEXT_LANGUAGES).thenGet { arrayOf(language) }
      .ifEq(PlatformCoreDataKeys.BGT_DATA_PROVIDER).thenGet { DataProvider {  slowDataId ->
        ValueKey.match(slowDataId)
          .ifEq(CommonDataKeys.PSI_FILE).thenGet { file }
          .orNull()
      }
    }
     .orNull() ?: super.getData(dataId)
  }
}
