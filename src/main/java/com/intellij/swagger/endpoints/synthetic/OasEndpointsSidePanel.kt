/*
 * Shows, as a side panel of the endpoints view, an OpenAPI preview of the selected endpoints. Each
 * update drops the current preview editor, builds the specification in the background and, back on
 * the UI thread, mounts a new editor in the centre. That editor stores the specification under
 * OPENAPI_EDITOR_MODELS so the export action can reuse it. The editor field is the only mutable
 * state; releaseEditor clears it and the panel's children, and dispose goes through the same path.
 */
package com.intellij.swagger.endpoints.synthetic

import com.intellij.microservices.endpoints.EndpointsListItem
import com.intellij.microservices.endpoints.EndpointsSidePanel
import com.intellij.microservices.endpoints.EndpointsSidePanelProvider
import com.intellij.microservices.utils.ENDPOINTS_OPENAPI_ACTIVATED_EVENT
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.createOpenApiPreviewEditor
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.util.ArrayUtil
import com.intellij.openapi.project.Project

import java.awt.BorderLayout

import javax.swing.JComponent

class OasEndpointsSidePanel(private val project: Project) : EndpointsSidePanel, Disposable {
  /**
   * The empty text shows until an editor is added, and BorderLayout lets the editor fill the
   * centre.
   */
  private val _component: JComponent = JBPanelWithEmptyText().withEmptyText(SwaggerBundle.message("swagger.endpoints.unavailable")).apply {
    layout = BorderLayout()
  }
  private var editor: Editor? = null

  override fun getTitle(): String = "OpenAPI"
  override fun getComponent(): JComponent = _component

  override suspend fun isAvailable(dataContext: DataContext): Boolean {
    val selectedItems = dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: ArrayUtil.EMPTY_OBJECT_ARRAY
    return OpenApiSidePanelController.isExportAvailable(selectedItems.toList() as List<EndpointsListItem>)
  }

  override fun update(dataContext: DataContext, isActive: Boolean) {
    // Released first, so an inactive panel or a failed build shows the empty text rather than a
    // stale preview.
    releaseEditor()
    if (!isActive) return
    val asSafely = dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS)?.toList()
    val items = asSafely as? List<EndpointsListItem> ?: return
    // Passing the panel as the disposable drops the work once the panel is disposed and merges
    // repeated requests; a null result leaves the panel empty.
    getOpenApiSpecificationInBackground(items, project, this) { data ->
      data ?: return@getOpenApiSpecificationInBackground
      val editor = createOpenApiPreviewEditor(project, data.file, data.document)
      editor.putUserData(OPENAPI_EDITOR_MODELS, data.specification)
      _component.add(editor.component, BorderLayout.CENTER)
      ENDPOINTS_OPENAPI_ACTIVATED_EVENT.log(project)
      this.editor = editor
    }
  }

  private fun releaseEditor() {
    val editor = editor
    if (editor != null) {
      EditorFactory.getInstance().releaseEditor(editor)
      _component.removeAll()
      this.editor = null
    }
  }

  override fun dispose() = releaseEditor()

  internal class Provider : EndpointsSidePanelProvider {
    override fun create(project: Project): EndpointsSidePanel = OasEndpointsSidePanel(project)
  }
}
