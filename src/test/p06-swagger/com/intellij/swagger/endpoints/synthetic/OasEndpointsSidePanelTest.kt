/*
 * Checks the OpenAPI side panel of the endpoints view against a provider defined in the test.
 * RoutesProvider answers both as an endpoints provider and as an OpenAPI exporter, with one group
 * and one endpoint. A selection of that endpoint is put into a data context, and the registered
 * panel must report itself available for it and not for other selections. After update the draft's
 * editor appears later, so the test polls for it, then runs the registered export action with the
 * same context and reads the file it opens. The panel is disposed in a finally block.
 */
package com.intellij.swagger.endpoints.synthetic

import com.intellij.ide.projectView.PresentationData
import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointsElementItem
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsModuleItem
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsSidePanelProvider
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.microservices.oas.OasEndpointPath
import com.intellij.microservices.oas.OasExportProvider
import com.intellij.microservices.oas.OasHttpMethod
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameter
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.ModificationTracker
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities

class OasEndpointsSidePanelTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** Another plug-in's endpoints (a framework's routes) that it can describe as OpenAPI paths. */
  private class RoutesProvider : EndpointsProvider<String, String>, OasExportProvider<String, String> {
    /**
     * Every answer is fixed: one group "pets" holding "/pets/{id}", always available and never
     * changing, so the panel sees a stable selection.
     */
    override val endpointType = EndpointType("HTTP-Server")
    override val presentation = FrameworkPresentation("routes", "Routes", null)
    override fun getStatus(project: Project) = EndpointsProvider.Status.AVAILABLE
    override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<String> = listOf("pets")
    override fun getEndpoints(group: String): Iterable<String> = listOf("/pets/{id}")
    override fun isValidEndpoint(group: String, endpoint: String) = true
    override fun getEndpointPresentation(group: String, endpoint: String) = PresentationData(endpoint, group, null, null)
    override fun getModificationTracker(project: Project) = ModificationTracker.NEVER_CHANGED
    /**
     * The OpenAPI model for that endpoint is a GET with operationId getPet and an integer path
     * parameter id, which the draft must show as operationId: getPet and in: path.
     */
    override fun getOasModel(group: String, endpoint: String) = OasEndpointPath(endpoint, operations = listOf(
      OasOperation(OasHttpMethod.GET, "getPet", listOf(OasParameter("id", OasParameterIn.PATH, OasSchema(OasSchemaType.INTEGER))))))
  }

  /**
   * SELECTED_ITEMS gets the items as an array; called with no arguments the array is empty, which
   * the panel must treat as unavailable.
   */
  private fun context(vararg items: Any): DataContext =
    SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(PlatformCoreDataKeys.SELECTED_ITEMS, arrayOf(*items)).build()

  // The registered side panel shows for endpoints whose provider exports OpenAPI paths, and shows their OpenAPI
  // draft in a YAML editor; the registered export action opens that draft.
  @Test
  fun `the side panel shows the OpenAPI draft of the selected endpoints and the export action opens it`() {
    // single fails unless exactly one such panel provider is registered; the cast fails if create
    // returns a panel of another type.
    val panel = EndpointsSidePanelProvider.EP_NAME.extensionList.filterIsInstance<OasEndpointsSidePanel.Provider>().single()
      .create(project) as OasEndpointsSidePanel
    val provider = RoutesProvider()
    val selection = context(EndpointsElementItem(provider, "pets", "/pets/{id}"))
    try {
      // isAvailable is a suspending call, run to completion with runBlocking.
      assertTrue(runBlocking { panel.isAvailable(selection) })
      // A module item with no endpoint behind it does not make the panel available.
      assertFalse(runBlocking { panel.isAvailable(context(EndpointsModuleItem(null))) })
      assertFalse(runBlocking { panel.isAvailable(context()) })

      // update is called on the Swing event thread, and the call waits until it has run.
      SwingUtilities.invokeAndWait { panel.update(selection, true) }
      val deadline = System.currentTimeMillis() + 20_000
      // The editor is added later, so the component count is polled every 20 ms for up to 20
      // seconds.
      while (panel.getComponent().componentCount == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
      assertEquals(1, panel.getComponent().componentCount, "the draft's editor is shown")

      // The action gets the same selection, so it exports the same endpoint.
      ActionManager.getInstance().getAction("OasEndpointsSidePanelExportAction")
        .actionPerformed(AnActionEvent.createFromDataContext("EndpointsSidePanel", null, selection))
      // The export must open exactly one file named openapi.yaml; its document holds the draft.
      val draft = FileEditorManager.getInstance(project).openFiles.single { it.name == "openapi.yaml" }
      val text = FileDocumentManager.getInstance().getDocument(draft)!!.text
      assertTrue(text.contains("/pets/{id}") && text.contains("operationId: getPet") && text.contains("in: path"), text)
    }
    finally {
      // Disposes the panel even when an assertion fails.
      Disposer.dispose(panel)
    }
  }
}
