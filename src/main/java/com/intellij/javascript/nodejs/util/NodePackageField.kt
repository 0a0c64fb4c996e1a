package com.intellij.javascript.nodejs.util

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.DocumentAdapter
import com.intellij.util.ui.SwingHelper
import java.util.function.Consumer
import javax.swing.event.DocumentEvent

/**
 * The folder of a Node.js package a run configuration uses (jest, for one). A blank field stands for the first
 * package the descriptor finds from the context directory with the chosen interpreter.
 */
class NodePackageField(private val interpreterField: NodeJsInterpreterField,
                       private val descriptor: NodePackageDescriptor,
                       private val contextDirectoryProvider: (() -> VirtualFile?)?) : TextFieldWithBrowseButton() {
  /** A field over the interpreter that [interpreterProvider] gives; [packageRefResolver] is the caller's check of a chosen ref. */
  constructor(project: Project, descriptor: NodePackageDescriptor, interpreterProvider: () -> NodeJsInterpreter?,
              @Suppress("UNUSED_PARAMETER") packageRefResolver: NodePackageRefResolver)
    : this(NodeJsInterpreterField(project).apply { interpreterProvider()?.let { interpreterRef = NodeJsInterpreterRef.create(it) } },
           descriptor, { null })

  /** A field for the package named [packageName], over the interpreter that [interpreterProvider] gives. */
  constructor(project: Project, packageName: String, interpreterProvider: () -> NodeJsInterpreter?)
    : this(NodeJsInterpreterField(project).apply { interpreterProvider()?.let { interpreterRef = NodeJsInterpreterRef.create(it) } },
           NodePackageDescriptor(packageName), { null })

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
                                                         contextDirectoryProvider?.invoke())
    }
    set(value) {
      text = value.systemDependentPath
    }

  private var namedRef: NodePackageRef? = null

  /** The chosen package as the descriptor's ref for the field's text. */
  fun getSelectedRef(): NodePackageRef {
    val path = text.trim()
    namedRef?.let { if (it.constantPackage == null && it.referenceName == path) return it }
    return descriptor.createPackageRef(path)
  }

  fun setSelectedRef(ref: NodePackageRef) {
    namedRef = ref
    text = ref.constantPackage?.systemDependentPath ?: ref.referenceName.orEmpty()
  }

  fun setPreferredWidthToFitText() {
    SwingHelper.setPreferredWidthToFitText(this)
  }

  /** Calls [listener] with the selected package each time the selection changes. */
  fun addSelectionListener(listener: Consumer<NodePackage>) {
    textField.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        listener.accept(selected)
      }
    })
  }
}
