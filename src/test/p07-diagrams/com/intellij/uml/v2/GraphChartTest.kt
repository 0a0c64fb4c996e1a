/*
 * Tests the graph chart API from three sides. A directed network of strings becomes a diagram in
 * an editor; its handle reloads data from the network and tells dispose listeners. A chart shown
 * in a popup takes a caller callback that adjusts the popup. The module graph model computes edges
 * from module and library order entries and switches test dependencies and libraries in or out
 * through its content settings. Each test waits at most ten seconds on the futures the factory and
 * model return.
 */
package com.intellij.uml.v2

import com.intellij.diagram.DiagramColors
import com.intellij.diagram.v2.GraphChartConfigurator
import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.diagram.v2.dsl.GraphChartEdgeStyleKtBuilderFactory
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.DependencyScope
import com.intellij.openapi.roots.LibraryOrderEntry
import com.intellij.openapi.roots.ModuleOrderEntry
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.ui.configuration.ModulesConfigurator
import com.intellij.openapi.roots.ui.configuration.projectRoot.StructureConfigurableContext
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.popup.AbstractPopup
import com.intellij.uml.java.project.ModuleItem
import com.intellij.uml.java.project.v2.ModuleConnectionType
import com.intellij.uml.java.project.v2.ModuleGraphModel
import com.intellij.uml.java.project.v2.getEdgeStyleForModuleEdge
import com.intellij.uml.java.project.v2.getModuleChartConfiguration
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import com.intellij.util.graph.GraphFactory
import host.HostProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * Each test gets its own temporary folder from JUnit, and a fresh host project is built on it.
 */
class GraphChartTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a chart built over a network is shown as a diagram, follows graph reloads and tells its dispose listeners`() {
    val project = HostProject(dir)
    // Nodes and edges are both plain strings, so the edge value "a->b" is also its identity in the
    // built diagram.
    val network = GraphFactory.getInstance().directedNetwork().build<String, String>()
    network.addEdge("a", "b", "a->b")
    network.addEdge("b", "c", "b->c")
    // Set only by the dispose listener registered below, so a true value later proves the listener
    // ran.
    var disposed = false
    // The builder lambda fills in the title, edge styling, tooltips and a dispose listener before
    // the configuration is returned.
    val conf = GraphChartFactory.getInstance().graphChart(project, network) {
      chartTitle = "Letters"
      edgePainter {
        // Only the edge "a->b" gets the realization colour key; the style for every other edge is
        // left unset.
        defaultEdgePainter { _, edge ->
          GraphChartEdgeStyleKtBuilderFactory.getInstance().edgeStyle { if (edge == "a->b") lineColorKey = DiagramColors.REALIZATION_EDGE }
        }
      }
      tooltipProvider { htmlBasedNodeTooltip { _, node -> HtmlChunk.text("node $node") } }
      // The null first argument leaves the listener without a parent disposable; it only flips the
      // flag.
      addDisposeListener(null) { disposed = true }
    }
    // Once built, the configuration rejects further setters, so changing the title here throws.
    assertThrows<IllegalArgumentException> { (conf as GraphChartConfigurator<*, *>).setChartTitle("Sealed") }

    // The future yields a pair, and first is the chart handle; the test stops on a timeout after
    // ten seconds.
    val handle = GraphChartFactory.getInstance().instantiateAndShowInEditor(conf).toCompletableFuture().get(10, TimeUnit.SECONDS).first
    // The handle implementation exposes the underlying diagram builder, whose data and
    // presentation models are checked below.
    val builder = (handle as GraphChartHandleImpl).diagramHandle
    val nodeA = builder.dataModel.nodes.single { it.identifyingElement == "a" }
    assertEquals(setOf("a", "b", "c"), builder.dataModel.nodes.map { it.identifyingElement }.toSet())
    assertEquals("node a", builder.presentationModel.getNodeTooltip(nodeA))
    val edgeAB = builder.dataModel.edges.single { it.identifyingElement == "a->b" }
    // The colour comes from the default edge painter above, which matched "a->b".
    assertEquals(DiagramColors.REALIZATION_EDGE, builder.provider.colorManager.getEdgeColorKey(builder, edgeAB))

    // The network now has a, b, c and d, so after the reload the graph holds 4 nodes.
    network.addEdge("c", "d", "c->d")
    handle.asUpdateHandle().reloadDataFromGraph(network)
    assertEquals(4, builder.graph.nodeCount())
    // Reloading keeps the node object for an element that is still present instead of building a
    // new one.
    assertSame(nodeA, builder.dataModel.nodes.single { it.identifyingElement == "a" })

    // Disposing the builder is what fires the dispose listeners of the chart.
    Disposer.dispose(builder)
    assertTrue(disposed)
  }

  @Test
  fun `a chart shown in a popup takes the caller's popup settings`() {
    val network = GraphFactory.getInstance().directedNetwork().build<String, String>()
    network.addEdge("a", "b", "a->b")
    val conf = GraphChartFactory.getInstance().graphChart(HostProject(dir), network) { chartTitle = "Letters" }
    // The callback gets the popup builder before the popup is created; second in the resulting
    // pair is the popup itself.
    val popup = GraphChartFactory.getInstance().instantiateAndShowInPopup(conf) { it.setTitle("Custom") }
      .toCompletableFuture().get(10, TimeUnit.SECONDS).second
    assertEquals("Custom", (popup as AbstractPopup).caption)
    // The popup is cancelled so it does not outlive the test.
    popup.cancel()
  }

  /**
   * Adds an order entry from this module to the given one, with compile scope unless another scope
   * is given.
   */
  private fun Module.dependsOn(module: Module, scope: DependencyScope = DependencyScope.COMPILE) =
    dependencies.add(ModuleOrderEntry(this, module, scope, false))

  @Test
  fun `the module chart marks cycles, shows test dependencies and libraries only when asked, and colours test dependencies`() {
    val project = HostProject(dir)
    val manager = ModuleManager.getInstance(project)
    val app = manager.newModule("app")
    val core = manager.newModule("core")
    val testing = manager.newModule("testing")
    // app and core depend on each other, forming a two-module cycle; testing is reached only
    // through a test-scoped entry.
    app.dependsOn(core)
    core.dependsOn(app)
    app.dependsOn(testing, DependencyScope.TEST)
    core.dependencies.add(LibraryOrderEntry(core, Library("guava", listOf("/libs/guava.jar")), DependencyScope.COMPILE, false))
    // The model is rooted at app and reads module settings through a structure context built on
    // the same project.
    val model = ModuleGraphModel(project, ModuleItem(app), StructureConfigurableContext(project, ModulesConfigurator(project)))
    // Recomputes the graph and keys each edge by "source->target" module names, so the assertions
    // can compare plain strings.
    fun edges() = model.recomputeGraph().toCompletableFuture().get(10, TimeUnit.SECONDS).let { graph ->
      graph.edges().associate { graph.incidentNodes(it).let { nodes -> "${nodes.source().name}->${nodes.target().name}" } to it }
    }

    val production = edges()
    // With default settings the test-scoped edge to testing and the library edge to guava are both
    // left out.
    assertEquals(setOf("app->core", "core->app"), production.keys)
    // Both edges of the app–core cycle are typed as circular dependencies.
    assertTrue(production.values.all { it.connectionType == ModuleConnectionType.CIRCLE_DEPENDENCY })

    // Turning on both content flags makes the next recomputation include the test dependency and
    // the library.
    model.contentSettings.doShowTestDependencies = true
    model.contentSettings.doShowLibraries = true
    val all = edges()
    assertEquals(setOf("app->core", "core->app", "app->testing", "core->guava"), all.keys)
    assertEquals(ModuleConnectionType.LIB, all.getValue("core->guava").connectionType)
    // The edge style depends on the edge type: a test dependency gets the realization colour key
    // and a library edge the generalization key.
    assertEquals(DiagramColors.REALIZATION_EDGE, getEdgeStyleForModuleEdge(model, all.getValue("app->testing")).lineColorKey)
    assertEquals(DiagramColors.GENERALIZATION_EDGE, getEdgeStyleForModuleEdge(model, all.getValue("core->guava")).lineColorKey)

    val conf = getModuleChartConfiguration(model)
    // The module chart is titled after the root module, and it carries two toolbar actions.
    assertEquals("app", conf.chartTitle)
    assertEquals(2, conf.toolbarActions.size)
  }
}
