package com.intellij.javascript.nodejs.util

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ui.SwingHelper

/**
 * The folder of a Node.js package a run configuration uses (jest, for one). A blank field stands for the first
 * package the descriptor finds from the context directory with the chosen interpreter.
 */
class NodePackageField(private val interpreterField: NodeJsInterpreterField,
                       private val descriptor: NodePackageDescriptor,
                       private val contextDirectoryProvider: () -> VirtualFile?) : TextFieldWithBrowseButton() {
  init {
    SwingHelper.installFileCompletionAndBrowseDialog(interpreterField.project, this, descriptor.packageNames.firstOrNull(),
                                                     FileChooserDescriptorFactory.createSingleFolderDescriptor())
  }

  var selected: NodePackage
    get() {
      val path = text.trim()
      if (path.isNotEmpty()) {
        return descriptor.createPackage(path)
      }
      return descriptor.findFirstDirectDependencyPackage(interpreterField.project, interpreterField.interpreter,
                                                         contextDirectoryProvider())
    }
    set(value) {
      text = value.systemDependentPath
    }
}
