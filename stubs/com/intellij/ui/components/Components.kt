// Stand-in for the host platform's component factory functions (com.intellij.ui.components): a text field with a browse button
// that opens the file chooser.
package com.intellij.ui.components

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton

fun textFieldWithBrowseButton(project: Project?, fileChooserTitle: String?, fileChooserDescriptor: FileChooserDescriptor): TextFieldWithBrowseButton =
  TextFieldWithBrowseButton().apply { addBrowseFolderListener(fileChooserTitle, null, project, fileChooserDescriptor) }
