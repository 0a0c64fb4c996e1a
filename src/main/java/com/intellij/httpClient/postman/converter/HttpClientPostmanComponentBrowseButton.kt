/*
 * Wraps a PostmanCombobox with a browse button, so a Postman file can be typed, picked from
 * history or chosen in a file chooser. Init renders each entry as its view text with a JSON icon.
 * It also hooks the browse button to the combobox through
 * TEXT_POSTMAN_FIELD_WITH_HISTORY_WHOLE_TEXT. Both properties forward to the combobox, which holds
 * all state.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.SimpleListCellRenderer

class HttpClientPostmanComponentBrowseButton(project: Project, descriptor: FileChooserDescriptor) :
  ComponentWithBrowseButton<PostmanCombobox>(PostmanCombobox(project), null) {

  init {
    childComponent.renderer = SimpleListCellRenderer.create { render, value, _ ->
      render.text = value.view
      render.icon = AllIcons.FileTypes.Json
    }

    addBrowseFolderListener(RestClientBundle.message("http.client.postman.converter.convert.ui.browse.select.path"),
                            RestClientBundle.message("http.client.postman.converter.convert.ui.browse.select.path.description"),
                            project, descriptor, TEXT_POSTMAN_FIELD_WITH_HISTORY_WHOLE_TEXT)
  }

  var selectedPath: PostmanFile?
    get() = childComponent.path
    set(path) {
      // Setting a path also records it in the combobox history, not just in its text.
      childComponent.setTextAndAddToHistory(path)
    }

  var history: List<PostmanFile>
    get() = childComponent.history
    set(history) {
      childComponent.history = history
    }
}
