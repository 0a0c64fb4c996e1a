/*
 * Builds a directed network of a seed module's dependencies, optionally with libraries, and
 * publishes it in graph. recomputeGraph runs in the background: it picks the items to show, walks
 * each module's order entries, marks module edges inside one strongly connected component as
 * circular, then swaps in the finished network. The Settings flags steer every enumeration.
 * isTestDependency reads the published graph back against order entries, and dispose releases the
 * context and the listener added at construction.
 */
package com.intellij.uml.java.project.v2

import com.intellij.openapi.Disposable
import com.intellij.openapi.graph.util.Futures
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.DependencyScope
import com.intellij.openapi.roots.ExportableOrderEntry
import com.intellij.openapi.roots.LibraryOrderEntry
import com.intellij.openapi.roots.ModuleOrderEntry
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryTable
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.openapi.roots.ui.configuration.projectRoot.StructureConfigurableContext
import com.intellij.openapi.roots.ui.configuration.projectRoot.daemon.ModuleProjectStructureElement
import com.intellij.openapi.util.Disposer
import com.intellij.uml.java.project.ModuleItem
import com.intellij.uml.java.utils.DiagramJavaBundle
import com.intellij.util.Chunk
import com.intellij.util.containers.MultiMap
import com.intellij.util.graph.GraphAlgorithms
import com.intellij.util.graph.GraphFactory
import com.intellij.util.graph.MutableNetwork
import com.intellij.util.graph.Network
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

fun setupLibraryRenameListener(project: Project): LibraryTable.Listener {
  val listener = object : LibraryTable.Listener {
    override fun afterLibraryRenamed(library: Library, oldName: String?) { }
  }
  // The same listener instance must later go to removeLibraryRenameListener; ModuleGraphModel does
  // this in dispose.
  LibraryTablesRegistrar.getInstance().getLibraryTable(project).addListener(listener)
  return listener
}

fun removeLibraryRenameListener(project: Project, libraryTableListener: LibraryTable.Listener) {
  LibraryTablesRegistrar.getInstance().getLibraryTable(project).removeListener(libraryTableListener)
}

class ModuleGraphModel(val project: Project,
                       val seedModule: ModuleItem,
                       private val myConfContext: StructureConfigurableContext,
                       val contentSettings: Settings = Settings()) : Disposable {
  /**
   * Both flags are mutable and read afresh by each recomputeGraph, so a change shows only after
   * the graph is rebuilt.
   */
  data class Settings(var doShowTestDependencies: Boolean = false,
                      var doShowLibraries: Boolean = false)

  /**
   * Written by the background task in recomputeGraph and read by isTestDependency on other
   * threads; volatile makes the swapped-in network visible to them.
   */
  @Volatile
  var graph: Network<ModuleItem, ModuleEdge> = GraphFactory.getInstance().emptyNetwork()
    private set
  private val myLibraryTableListener: LibraryTable.Listener = setupLibraryRenameListener(project)

  fun recomputeGraph(): CompletionStage<Network<ModuleItem, ModuleEdge>> {
    val s = DiagramJavaBundle.message("modules.chart.building.title")
    return Futures.runAsyncProgressInBackground(project, s, true) { indicator: ProgressIndicator ->
      indicator.isIndeterminate = true
      // supplyAsync without an executor runs the build on the common fork-join pool.
      CompletableFuture.supplyAsync {
        val moduleItems = getItemsToShow(seedModule)
        val moduleGraph = inferDependenciesGraphOf(moduleItems)
        // Queues a project-structure analysis for every module in the project, not only the ones
        // shown.
        for (module in ModuleManager.getInstance(project).modules) {
          myConfContext.daemonAnalyzer.queueUpdate(ModuleProjectStructureElement(myConfContext, module))
        }
        // Assigned only after the network is complete, so readers never see a partly built graph.
        graph = moduleGraph
        moduleGraph
      }
    }
  }

  private fun getItemsToShow(seedModule: ModuleItem): Set<ModuleItem> {
    val list: MutableList<ModuleItem> = ArrayList()
    list.add(seedModule)
    if (seedModule.isModule) {
      list.addAll(getDependentModulesAndLibs(seedModule))
    }

    // LinkedHashSet keeps the seed first and drops repeats by ModuleItem equality; libraries go
    // when doShowLibraries is off, disposed items always.
    return list.filterTo(LinkedHashSet()) {
      !(!contentSettings.doShowLibraries && it.isLibrary || it.isDisposed)
    }
  }

  private fun getDependentModulesAndLibs(seedModule: ModuleItem): Collection<ModuleItem> {
    // seedModule.module must be non-null, which holds because getItemsToShow calls this only for
    // module items; the seed sits in the set so its own libraries are collected too.
    val modules: MutableSet<Module> = mutableSetOf(seedModule.module!!)
    val items = ArrayList<ModuleItem>()
    val enumerator = getDependentModulesEnumerator(seedModule.module!!)
    enumerator.forEachModule { module ->
      items.add(ModuleItem(module))
      modules.add(module)
      true
    }
    // Example: seed A depending on B yields [B, libraries of A, libraries of B], since the set
    // keeps insertion order.
    for (module in modules) {
      val libEnumerator = includeTestsIfNeeded(OrderEnumerator.orderEntries(module).librariesOnly())
      libEnumerator.forEachLibrary { library ->
        items.add(ModuleItem(module, library, project))
        true
      }
    }

    return items
  }

  /**
   * The SDK and the module's own source entries are excluded from what is enumerated.
   */
  private fun getDependentModulesEnumerator(module: Module): OrderEnumerator {
    val enumerator = OrderEnumerator
      .orderEntries(module)
      .withoutSdk()
      .withoutModuleSourceEntries()

    return includeTestsIfNeeded(enumerator)
  }

  private fun includeTestsIfNeeded(enumerator: OrderEnumerator): OrderEnumerator {
    return if (contentSettings.doShowTestDependencies) {
      enumerator
    } else {
      enumerator.productionOnly()
    }
  }

  private fun inferDependenciesGraphOf(moduleItems: Iterable<ModuleItem>): Network<ModuleItem, ModuleEdge> {
    val network: MutableNetwork<ModuleItem, ModuleEdge> = GraphFactory.getInstance()
      .directedNetwork()
      .allowsParallelEdges(true)
      .allowsSelfLoops(true)
      .build()

    // Module edges are gathered first and classified after the SCC pass below; library edges go
    // straight into the network.
    val moduleEdges = MultiMap<Module, Module>()
    moduleItems
      .asSequence()
      .mapNotNull { item -> if (item.isModule) item.module else null }
      .forEach { source ->
        val enumerator: OrderEnumerator = getDependentModulesEnumerator(source)
        enumerator.forEachModule(ModuleGraphModelInferDependenciesGraphOfClosure2x1(moduleEdges, source))
        if (contentSettings.doShowLibraries) {
          enumerator.forEachLibrary(ModuleGraphModelInferDependenciesGraphOfClosure2x2(network, source, this))
        }
      }

    // calculate strongly connected components to find circle dependencies between modules
    val moduleGraph = ModuleManager.getInstance(project).moduleGraph(contentSettings.doShowTestDependencies)
    val sccGraph = GraphAlgorithms.getInstance().computeSCCGraph(moduleGraph)
    // Maps each module to its chunk; two modules share a chunk only when each can reach the other.
    val module2Chunk = sccGraph.nodes
      .flatMap { chunk: Chunk<Module> ->
        chunk.nodes.map { module: Module -> module to chunk }
      }.toMap()

    for (source in moduleEdges.keySet()) {
      for (target in moduleEdges[source]) {
        // Example: A→B and B→A put A and B in one chunk, so the edge is CIRCLE_DEPENDENCY; A→C
        // with no path back gives MODULE.
        val relationship: ModuleConnectionType = if (module2Chunk[source] == module2Chunk[target]) {
          ModuleConnectionType.CIRCLE_DEPENDENCY
        }
        else {
          ModuleConnectionType.MODULE
        }

        network.addEdge(ModuleItem(source), ModuleItem(target), ModuleEdge(relationship))
      }
    }

    return network
  }

  /**
   * True only when the first order entry of the source module naming the target has TEST scope; a
   * missing entry gives false.
   */
  fun isTestDependency(edge: ModuleEdge): Boolean {
    val nodes = graph.incidentNodes(edge)
    val item = nodes.source()
    val entry = findOrderEntry(item, nodes.nodeV())
    return entry != null && entry.scope == DependencyScope.TEST
  }

  private fun findOrderEntry(source: ModuleItem, target: ModuleItem): ExportableOrderEntry? {
    val module = source.module ?: return null
    val rootModel = ModuleRootManager.getInstance(module)
    val entries = rootModel.orderEntries
    // Matching is by identity (===) and the first match wins; null when the source is not a module
    // or the target is neither module nor library.
    if (target.isModule) {
      return entries.filterIsInstance<ModuleOrderEntry>().firstOrNull { it.module === target.module }
    }
    else if (target.isLibrary) {
      return entries.filterIsInstance<LibraryOrderEntry>().firstOrNull { it.library === target.library }
    }
    return null
  }

  override fun dispose() {
    // Releases the context, then its module configurator's UI resources, then the listener
    // registered at construction.
    Disposer.dispose(myConfContext)
    myConfContext.modulesConfigurator.disposeUIResources()
    removeLibraryRenameListener(project, myLibraryTableListener)
  }
}
