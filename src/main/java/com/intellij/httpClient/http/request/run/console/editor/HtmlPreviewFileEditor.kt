/*
 * Shows a response's HTML in an embedded browser as a read-only file editor. Each editor builds
 * its own browser, fills it at construction with the text of the previewed file, and disposes it
 * along with the editor. The tab toolbar offers dev-tools and back/forward actions, looked up by
 * id.
 */
package com.intellij.httpClient.http.request.run.console.editor

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.jcef.JBCefApp
import com.intellij.ui.jcef.JBCefBrowser
import java.beans.PropertyChangeListener
import javax.swing.JComponent

class HtmlPreviewFileEditor(
  private val previewFile: VirtualFile
) : UserDataHolderBase(), FileEditor {

  /**
   * Starts on about:blank with its own client and the dev-tools menu item enabled; the preview
   * content is loaded afterwards in init.
   */
  private val myCefBrowser: JBCefBrowser = JBCefBrowser
    .createBuilder()
    .setUrl("about:blank")
    .setClient(JBCefApp.getInstance().createClient())
    .setEnableOpenDevToolsMenuItem(true)
    .build()

  val htmlPreviewBrowserActions = HtmlPreviewBrowserActions(myCefBrowser)

  /**
   * Runs after the browser field is set, because properties and init blocks run in declaration
   * order; it reads the whole file through file, which returns previewFile, and renders it as HTML
   * on a white page.
   */
  init {
    myCefBrowser.setPageBackgroundColor("white")
    myCefBrowser.loadHTML(VfsUtil.loadText(file))
  }

  override fun dispose() {
    Disposer.dispose(myCefBrowser)
  }

  override fun getFile(): VirtualFile = previewFile

  override fun getComponent(): JComponent {
    return myCefBrowser.component
  }

  override fun getPreferredFocusedComponent(): JComponent? = null

  override fun getName(): String = RestClientBundle.message("rest.client.show.html.preview.editor.name")

  override fun setState(state: FileEditorState) {}

  override fun isModified(): Boolean = false

  override fun isValid(): Boolean = true

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

  /**
   * Builds a new group on each call; the dev-tools action is added only if it is registered, while
   * the two navigation actions are added as looked up.
   */
  override fun getTabActions(): ActionGroup {
    val actionManager = ActionManager.getInstance()
    val actions = ArrayList<AnAction>()
    actionManager.getAction("HTTPClient.PreviewHtml.OpenDevTools")?.let {
      actions.add(it)
    }
    actions.add(actionManager.getAction("HTTPClient.PreviewHtml.NavigateBack"))
    actions.add(actionManager.getAction("HTTPClient.PreviewHtml.NavigateForward"))
    return DefaultActionGroup(actions)
  }
}
