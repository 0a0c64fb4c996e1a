/*
 * Sets up the repository combo box so that it can be edited and can animate its renderer, and so
 * that any change of the chosen image drops every tag except the selected one. Both picking an
 * item and typing into the editor trigger that reset.
 */
package com.intellij.docker.registry

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.ClientProperty
import com.intellij.ui.DocumentAdapter
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent

internal class PushImageDialogCreateCenterPanelClosure1x3x3(private val dialog: PushImageDialog) : (ComboBox<String>) -> Unit {
  override fun invoke(component: ComboBox<String>) {
    // keeps only the currently selected tag when the image changes
    fun onImageChanged() {
      val lastSelected = dialog.myTagsModel.selected
      dialog.myTagsModel.removeAll()
      if (lastSelected != null) {
        dialog.myTagsModel.addItem(lastSelected)
      }
    }

    component.isEditable = true
    ClientProperty.put(component, AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
    // If the editor is not a JTextComponent, only the action listener resets the tags.
    val imageEditor = component.editor.editorComponent as? JTextComponent
    component.addActionListener { onImageChanged() }
    // Fires on every text edit, so each keystroke in the repository field trims the tag list.
    imageEditor?.document?.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        onImageChanged()
      }
    })
  }
}
