/*
 * File editor that shows a source map by decoding it, finding the generated script it maps, and
 * embedding a source map inspector for the pair. If decoding gives no map, the constructor queues
 * an info or error banner. Otherwise it looks for the generated file by outFile relative to the
 * map's folder, then by outFile as a local path, then by the map's name without ".map". If none is
 * found, an error banner offers a browse link whose chosen file goes to the same visualize step.
 * Visualize fills the main panel and records the generated text editor, which then receives state,
 * location and selection calls.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.sourcemap.visualizer.actions.BaseSourceMapAction
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.UIUtil

import java.awt.BorderLayout
import java.beans.PropertyChangeListener

import javax.swing.Icon
import javax.swing.JPanel

import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.io.LocalFileFinder

class SourcemapFileViewer(project: Project, private val file: VirtualFile) : UserDataHolderBase(),
                                                                             FileEditor {
  /**
   * Stays empty until visualize adds the inspector to it.
   */
  private val mainPanel: JPanel = JPanel(BorderLayout())
  /**
   * Assigned once in init; null means no usable map was decoded.
   */
  private val map: SourceMap?
  private var generatedTextEditor: TextEditor? = null

  init {
    // When the map is null, a null second value selects the info banner and a non-null one selects
    // the error banner.
    val result = BaseSourceMapAction.Companion.compute(file)
    map = result.first
    if (map == null) {
      // The banner is added later on the UI thread, and the run is dropped once the project is
      // disposed.
      ApplicationManager.getApplication().invokeLater({
                                                        @NlsContexts.Label val message: String =
                                                          if (result.second == null) JSDebuggerBundle.message(
                                                            "js.scripts.visualize.notification.empty") else JSDebuggerBundle.message(
                                                            "js.scripts.visualize.notification.decode")
                                                        val icon: Icon =
                                                          if (result.second == null) AllIcons.General.Information else AllIcons.General.ExclMark
                                                        val status: EditorNotificationPanel.Status =
                                                          if (result.second == null) EditorNotificationPanel.Status.Info else EditorNotificationPanel.Status.Error
                                                        addEditorNotification(project, message, icon, status)
                                                      }, project.disposed)
    }
    else {
      var generatedFile: VirtualFile? = null
      if (map.outFile != null) {
        // For example, a map in /out with outFile "app.js" is looked for first as /out/app.js.
        generatedFile = file.getParent().findFileByRelativePath(map.outFile!!)
        if (generatedFile == null) {
          generatedFile = LocalFileFinder.findFile(map.outFile!!)
        }
      }
      if (generatedFile == null) {
        // fall back to the map's own name without the ".map" extension
        val fileName = file.getName()
        if (fileName.endsWith(".map")) {
          // For "app.js.map" this removes the last four characters and looks for the sibling
          // "app.js".
          generatedFile = file.getParent().findChild(fileName.substring(0, fileName.length - 4))
        }
      }
      if (generatedFile == null) {
        // Only the banner is shown here, so the panel stays empty until a file is picked.
        ApplicationManager.getApplication().invokeLater(Runnable {
          val notificationPanel = addEditorNotification(project, JSDebuggerBundle.message(
            "js.scripts.visualize.notification.cant"), AllIcons.General.ExclMark, EditorNotificationPanel.Status.Error)
          notificationPanel.createActionLabel(JSDebuggerBundle.message("js.scripts.visualize.action.browse"), Runnable {
            val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(
              JavaScriptFileType.INSTANCE)
            descriptor.title = JSDebuggerBundle.message("js.scripts.visualize.select.generated")
            // The lambda's file shadows the viewer's file. Picking one removes the banner and
            // visualizes it with the same map.
            FileChooser.chooseFile(descriptor, project, file.getParent()) { file ->
              FileEditorManager.getInstance(project).removeTopComponent(this@SourcemapFileViewer, notificationPanel)
              visualize(map, project, file!!)
            }
          })
        })
      }
      else {
        visualize(map, project, generatedFile)
      }
    }
  }

  private fun addEditorNotification(project: Project,
                                    @NlsContexts.Label message: String,
                                    icon: Icon,
                                    status: EditorNotificationPanel.Status): EditorNotificationPanel {
    // In both callers shown here, this runs before any visualize call, so generatedTextEditor is
    // still null.
    val notificationPanel = EditorNotificationPanel(generatedTextEditor, status).text(message).icon(icon)
    FileEditorManager.getInstance(project).addTopComponent(this@SourcemapFileViewer, notificationPanel)
    return notificationPanel
  }

  /**
   * Runs from init or later from the chooser callback. Each call puts a new inspector at the
   * panel's center and replaces generatedTextEditor.
   */
  private fun visualize(map: SourceMap, project: Project, generatedFile: VirtualFile) {
    val mapInspector = SourceMapInspector(map, generatedFile, project, this, null)
    mainPanel.add(mapInspector.createMainComponent(null), BorderLayout.CENTER)
    generatedTextEditor = mapInspector.generatedTextEditor
  }

  override fun getComponent(): JPanel {
    return mainPanel
  }

  override fun getPreferredFocusedComponent(): JPanel {
    return mainPanel
  }

  override fun getName(): String {
    return JSDebuggerBundle.message("js.scripts.visualize.name")
  }

  override fun getState(level: FileEditorStateLevel): FileEditorState {
    // Before visualize there is no editor to ask, so an empty text editor state is returned.
    return if (generatedTextEditor == null) TextEditorState() else generatedTextEditor!!.getState(level)
  }

  override fun setState(state: FileEditorState) {
    // State is applied only to the generated editor and only if it is a text editor state;
    // anything else is ignored.
    if (generatedTextEditor != null && state is TextEditorState) {
      generatedTextEditor!!.setState(state)
    }
  }

  /**
   * The viewer never edits a file, so it reports itself as never modified and always valid.
   */
  override fun isModified(): Boolean {
    return false
  }

  override fun isValid(): Boolean {
    return true
  }

  override fun selectNotify() {
    // The null check runs inside the queued block, so an editor set before the block runs is still
    // notified.
    UIUtil.invokeLaterIfNeeded {
      if (generatedTextEditor != null) {
        generatedTextEditor!!.selectNotify()
      }
    }
  }

  override fun deselectNotify() {
    UIUtil.invokeLaterIfNeeded {
      if (generatedTextEditor != null) {
        generatedTextEditor!!.deselectNotify()
      }
    }
  }

  /**
   * No property changes are reported, so listeners are not kept.
   */
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  override fun getCurrentLocation(): FileEditorLocation? {
    // No location is reported until a generated editor exists.
    return if (generatedTextEditor == null) null else generatedTextEditor!!.currentLocation
  }

  override fun getFile(): VirtualFile {
    return file
  }

  /**
   * Disposal does no work of its own.
   */
  override fun dispose() {
  }
}
