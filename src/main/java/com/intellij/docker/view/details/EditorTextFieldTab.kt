/*
 * Shows a stored text in a language-aware editor as a closable, borderless details tab for a
 * runtime. createComponent builds a new EditorTextField through createEditor, removes the scroll
 * pane border when the editor is an EditorImpl, and returns the field's component.
 * replaceEditorText saves new text and swaps in a freshly built component, so the text field is
 * the source for every rebuild.
 */
package com.intellij.docker.view.details

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.lang.Language
import com.intellij.openapi.editor.EditorSettings
import com.intellij.openapi.editor.SpellCheckingEditorCustomizationProvider
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.EditorCustomization
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldProvider
import com.intellij.ui.MonospaceEditorCustomization
import java.util.ArrayList
import java.util.function.Supplier
import javax.swing.JComponent

class EditorTextFieldTab @JvmOverloads constructor(
  tabManager: DockerTabManager,
  runtime: DockerRuntime,
  override val title: Supplier<String>,
  private val language: Language,
  private var text: String,
  private val disableSpellcheck: Boolean = false,
  private val readOnly: Boolean = false,
  private val customization: (EditorSettings) -> Unit = {}
) : DockerDetailsTab<DockerRuntime>(tabManager, runtime) {

  override fun dispose() = Unit

  override val isClosable: Boolean = true

  override val withBorder: Boolean = false

  override fun createComponent(): JComponent {
    val editor = createEditor()
    return editor.let {
      // Passing true makes the field create its editor now, so the scroll pane exists before its
      // border is removed.
      val e = it.getEditor(true)
      (e as? EditorImpl)?.scrollPane?.withoutBorder()
      it.component
    }
  }

  fun replaceEditorText(newText: String) {
    text = newText
    // The whole editor is rebuilt, so the customizations and the read-only flag are applied again.
    content.setComponent(createComponent())
  }

  private fun createEditor(): EditorTextField {
    val customizations = ArrayList<EditorCustomization>()
    customizations.add(
      EditorCustomization {
        customization(it.settings)
      }
    )
    customizations.add(MonospaceEditorCustomization.getInstance())
    if (disableSpellcheck) {
      val customization = SpellCheckingEditorCustomizationProvider.getInstance().disabledCustomization
      // The provider may have no disabled customization, and then spellchecking is left unchanged.
      if (customization != null) {
        customizations.add(customization)
      }
    }
    return EditorTextFieldProvider.getInstance().getEditorField(language, project, customizations).apply {
      // IntelliJ documents accept only \n separators, so \r\n and \r are converted first.
      this.text = StringUtil.convertLineSeparators(this@EditorTextFieldTab.text)
      this.setCaretPosition(0)
      // Read-only is set after the text is filled in, so that filling it is not blocked.
      this.document.setReadOnly(this@EditorTextFieldTab.readOnly)
    }
  }
}
