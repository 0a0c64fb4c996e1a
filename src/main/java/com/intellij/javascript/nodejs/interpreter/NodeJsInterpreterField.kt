package com.intellij.javascript.nodejs.interpreter

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.DocumentAdapter
import com.intellij.util.ui.SwingHelper
import java.util.function.Consumer
import javax.swing.event.DocumentEvent

/**
 * The Node.js interpreter of a run configuration: the interpreter's reference name ("project" for the project's
 * interpreter) or the path of a node executable, with a browse button.
 */
open class NodeJsInterpreterField(val project: Project) : TextFieldWithBrowseButton() {
  /** A plain text field lists no interpreters: the project's interpreter and the downloadable ones are typed or set as refs. */
  constructor(project: Project, @Suppress("UNUSED_PARAMETER") includeProjectInterpreter: Boolean,
              @Suppress("UNUSED_PARAMETER") offerDownload: Boolean) : this(project)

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

  /** Whether the field edits the interpreter of the default project (the one new projects get). */
  open fun isDefaultProjectInterpreterField(): Boolean = false

  /** Calls [listener] with the interpreter each time the field's text changes. */
  fun addChangeListener(listener: Consumer<NodeJsInterpreter?>) {
    textField.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        listener.accept(interpreter)
      }
    })
  }

  companion object {
    @JvmStatic
    fun getLabelTextForComponent(): String = JavaScriptBundle.message("rc.nodeInterpreter.label")
  }
}
