package com.intellij.httpClient.postman.converter

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.vfs.LocalFileSystem
import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox

/**
 * Writes a path chosen in the file chooser as the selected file of the combo box, and reads the
 * selected file's path back.
 */
val TEXT_POSTMAN_FIELD_WITH_HISTORY_WHOLE_TEXT: TextComponentAccessor<PostmanCombobox> = object : TextComponentAccessor<PostmanCombobox> {
  override fun getText(component: PostmanCombobox): String = component.path?.virtualFile?.path ?: ""

  override fun setText(component: PostmanCombobox, text: String) {
    val file = LocalFileSystem.getInstance().findFileByPath(text) ?: return
    component.setTextAndAddToHistory(PostmanFile(file, text.toView(component.project.basePath), component.project))
  }
}

/**
 * Combo box of Postman files: the history is its list, the selected entry is the chosen file.
 */
class PostmanCombobox(val project: Project) : JComboBox<PostmanFile>(DefaultComboBoxModel()) {
  private val postmanModel: DefaultComboBoxModel<PostmanFile>
    get() = model as DefaultComboBoxModel<PostmanFile>

  val path: PostmanFile?
    get() = postmanModel.selectedItem as PostmanFile?

  /**
   * Selects [file], putting it first in the history when it is not there yet.
   */
  fun setTextAndAddToHistory(file: PostmanFile?) {
    if (file != null && postmanModel.getIndexOf(file) < 0) postmanModel.insertElementAt(file, 0)
    postmanModel.selectedItem = file
  }

  /**
   * The listed files; setting them keeps the selected file.
   */
  var history: List<PostmanFile>
    get() = (0 until postmanModel.size).map { postmanModel.getElementAt(it) }
    set(files) {
      val selected = path
      postmanModel.removeAllElements()
      postmanModel.addAll(files)
      setTextAndAddToHistory(selected)
    }
}
