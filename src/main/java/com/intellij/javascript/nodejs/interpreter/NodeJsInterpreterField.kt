package com.intellij.javascript.nodejs.interpreter

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.util.ui.SwingHelper

/**
 * The Node.js interpreter of a run configuration: the interpreter's reference name ("project" for the project's
 * interpreter) or the path of a node executable, with a browse button.
 */
class NodeJsInterpreterField(val project: Project) : TextFieldWithBrowseButton() {
  init {
    SwingHelper.installFileCompletionAndBrowseDialog(project, this, JavaScriptBundle.message("rc.nodeInterpreter.label"),
                                                     FileChooserDescriptorFactory.createSingleFileDescriptor())
  }

  var interpreterRef: NodeJsInterpreterRef
    get() = NodeJsInterpreterRef.create(text.trim())
    set(value) {
      text = value.referenceName
    }

  val interpreter: NodeJsInterpreter?
    get() = interpreterRef.resolve(project)

  companion object {
    @JvmStatic
    fun getLabelTextForComponent(): String = JavaScriptBundle.message("rc.nodeInterpreter.label")
  }
}
