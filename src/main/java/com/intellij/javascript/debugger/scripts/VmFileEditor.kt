/*
 * Shows a debugger VM script as a read-only text editor inside a loading panel. On construction it
 * looks through the running JavaScript debug processes for one that has a VM and whose script
 * source request is not rejected; if one is found, it downloads the file and, on the UI thread,
 * builds a text editor, marks it as a viewer and adds its component to the panel. If no process
 * qualifies or the download fails, loading stops and the editor reports itself invalid. Focus,
 * selection and disposal go to the inner text editor once it exists.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.BaseRemoteFileEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.XDebuggerManager
import java.awt.BorderLayout
import javax.swing.JComponent
import org.jetbrains.concurrency.Promise

internal class VmFileEditor(project: Project, private val file: VmScriptFile) :
  BaseRemoteFileEditor(project) {
  private var textEditor: TextEditor? = null
  private val loadingPanel = JBLoadingPanel(BorderLayout(), this, 300)

  /**
   * Written from the download error callback, which is not confined to the UI thread, and read by
   * isValid().
   */
  @Volatile
  private var isValid = true

  init {
    loadingPanel.startLoading()
    // download only if some debug process with a VM can provide the script source
    run {
    for (debugProcess in XDebuggerManager.getInstance(project)
      .getDebugProcesses(JavaScriptDebugProcess::class.java)) {
      val viewSupport = debugProcess.debuggerViewSupport
      if (viewSupport.vm == null) {
        continue
      }
      val source = debugProcess.getScriptSource(file.script)
      // A pending or resolved source both count as available, so the first qualifying process
      // starts the download and ends the scan.
      if (source.state != Promise.State.REJECTED) {
        download(file)
        return@run
      }
    }
    // Reached only when no debug process with a VM can supply the source, so the editor becomes
    // invalid without ever showing content.
    loadingPanel.stopLoading()
    isValid = false
    }
  }

  private fun download(file: VmScriptFile) {
    file
      .ensureDownloaded()
      .onSuccess(object : ConsumerOnEdt<VirtualFile>(myProject) {
                     override fun consume(project: Project, v: VirtualFile) {
                       loadingPanel.stopLoading()
                       val `is` = TextEditorProvider.getInstance()
                         .createEditor(project, v) as TextEditor
                       val editor = `is`.editor
                       if (editor is EditorEx) {
                         editor.isViewer = true
                       }
                       // Assigned before contentLoaded and listener registration, because the
                       // following lines read it through textEditor!!.
                       textEditor = `is`
                       contentLoaded()
                       textEditor!!.addPropertyChangeListener(this@VmFileEditor)
                       loadingPanel.add(textEditor!!.component)
                     }
                   })
      .onError {
        loadingPanel.stopLoading()
        isValid = false
        contentRejected()
      }
  }


  override fun isValid(): Boolean {
    return isValid && super.isValid()
  }

  override fun getComponent(): JBLoadingPanel {
    return loadingPanel
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    // Until the download finishes, focus goes to the loading panel.
    return if (textEditor == null) loadingPanel else textEditor!!.preferredFocusedComponent
  }

  override fun getName(): @NlsSafe String {
    return editorName
  }

  override fun selectNotify() {
    // The inner editor may still be null if the download has not finished, in which case nothing
    // is forwarded.
    UIUtil.invokeLaterIfNeeded { if (textEditor != null) textEditor!!.selectNotify() }
  }

  override fun getFile(): VirtualFile {
    return file
  }

  override fun deselectNotify() {
    UIUtil.invokeLaterIfNeeded { textEditor?.deselectNotify() }
  }

  override fun getTextEditor(): TextEditor? {
    return textEditor
  }

  override fun dispose() {
    super.dispose()
    // The inner editor was created by this class, so it is disposed here after the base cleanup.
    textEditor?.let { Disposer.dispose(it) }
  }

  companion object {
    @NlsSafe
    private const val editorName = "Vm"
  }
}
