package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory

/**
 * Maps the selected script or directory to a local file or folder the user picks, in the URL mappings of the JavaScript Debug
 * configuration being run; a mapping of the same URL is replaced.
 */
internal class SetLocalPathForScriptAction(treeComponent: SourcesTreeComponent) :
  ScriptTreeActionBase(treeComponent, JSDebuggerBundle.message("js.scripts.set.local.path.action")) {
  override fun isApplicable(info: FileInfo): Boolean = true

  override fun perform(node: FileNode, context: DataContext) {
    val configuration = treeComponent.debugProcess.session.runProfile as? JavaScriptDebugConfiguration ?: return
    val remoteUrl = node.fileInfo.url.toExternalForm()
    val descriptor = if (node.fileInfo.isFile) FileChooserDescriptorFactory.createSingleFileDescriptor()
    else FileChooserDescriptorFactory.createSingleFolderDescriptor()
    FileChooser.chooseFile(descriptor, project, null) { file ->
      configuration.mappings.removeIf { it.remoteUrl == remoteUrl }
      configuration.mappings.add(RemoteUrlMappingBean(file.path, remoteUrl))
    }
  }
}
