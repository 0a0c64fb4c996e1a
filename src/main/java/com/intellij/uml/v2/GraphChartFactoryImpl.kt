/*
 * Builds graph chart configurations for a project and a Network, and turns them into handles shown
 * in an editor or a popup. A configuration is a GraphChartBuilderImpl, set up either directly
 * through the returned configurator or through a Kotlin DSL lambda. Showing wraps the builder in a
 * GraphChartHandleImpl and initializes it asynchronously in a write action. It then runs the show
 * action's showReadyDiagram and afterDiagramIsShown stages in sequence and pairs the handle with
 * the resulting editor or popup. A separate EDT-only method restores an existing handle and
 * creates its editor synchronously.
 */
package com.intellij.uml.v2

import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.v2.GraphChartConfiguration
import com.intellij.diagram.v2.GraphChartConfigurator
import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.diagram.v2.dsl.GraphChartKtConfigurator
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.graph.util.Futures
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ComponentPopupBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Pair
import com.intellij.uml.UmlEditorProvider
import com.intellij.uml.UmlVirtualFileSystem
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile
import com.intellij.uml.core.actions.ShowDiagram
import com.intellij.uml.core.actions.ShowDiagramBase
import com.intellij.uml.core.actions.ShowDiagramPopup
import com.intellij.uml.v2.dsl.GraphChartKtConfiguratorImpl
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.graph.Network

import java.awt.Point
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.function.Consumer

class GraphChartFactoryImpl : GraphChartFactory {

    override fun <N, E> getGraphChartConfigurator(
        project: Project,
        graph: Network<N, E>,
    ): GraphChartConfigurator<N, E> {
        // The builder returned here is also the configuration later passed to the instantiate
        // methods.
        return GraphChartBuilderImpl(project, graph)
    }

    override fun <N, E> graphChart(
        project: Project,
        graph: Network<N, E>,
        init: GraphChartKtConfigurator<N, E>.() -> Unit,
    ): GraphChartConfiguration<N, E> = GraphChartBuilderImpl(project, graph).also {
        // The DSL wrapper writes into the same builder, so every setting from init is in place
        // before finishSetup runs.
        GraphChartKtConfiguratorImpl(it).init()
    }.finishSetup()


    override fun <N, E> instantiate(conf: GraphChartConfiguration<N, E>): GraphChartHandle<N, E> {
        TODO("Not yet implemented")
    }

    override fun <N, E> instantiateAndShowInEditor(
        conf: GraphChartConfiguration<N, E>,
        withLoaderScreen: Boolean,
    ): CompletionStage<Pair<GraphChartHandle<N, E>, FileEditor>> {
        // A new action is created per call, so the loader-screen flag set here applies only to
        // this chart.
        val showDiagramAction = ShowDiagram()
        showDiagramAction.setWithLoaderScreen(withLoaderScreen)

        return instantiateAndRunShowDiagramAction(conf, showDiagramAction).thenApply {
            // The editor is read from the diagram handle only after both show stages have
            // completed.
            Pair.create(it, it.diagramHandle.editor)
        }
    }

    override fun <N, E> instantiateAndShowInPopup(
        conf: GraphChartConfiguration<N, E>,
        popupCustomizer: Consumer<ComponentPopupBuilder>,
    ): CompletionStage<Pair<GraphChartHandle<N, E>, JBPopup>> {
        // A fresh popup action per call keeps each caller's customizer separate.
        val showAction = ShowDiagramPopup()
        showAction.setPopupCustomizer(popupCustomizer)

        return instantiateAndRunShowDiagramAction(conf, showAction).thenApply {
            Pair.create(it, it.diagramHandle.popup)
        }
    }

    private fun <N, E> instantiateAndRunShowDiagramAction(
        conf: GraphChartConfiguration<N, E>,
        showDiagramAction: ShowDiagramBase,
    ): CompletionStage<GraphChartHandleImpl<N, E>> {
        // The cast requires that the configuration came from this factory; any other
        // GraphChartConfiguration implementation throws ClassCastException.
        val graphChart = GraphChartHandleImpl(conf as GraphChartBuilderImpl<N, E>)

        // Initialize the chart inside a write action, then show it
        return CompletableFuture.supplyAsync<Unit?>({ graphChart.initialize() },
                                                    Futures.inWriteAction(null))
            .thenCompose {
                // Runs only after initialize has finished in the write action; the editor file is
                // read from the handle's user data, and the cast throws if it is missing or not a
                // UmlVirtualFile.
                showDiagramAction.showReadyDiagram(null, emptyList(), graphChart.diagramHandle,
                                                   graphChart.diagramHandle.getUserData(DiagramDataKeys.EDITOR_FILE) as UmlVirtualFile,
                                                   RelativePoint(Point(0, 0)))
            }
            .thenCompose {
                // Chained with thenCompose, so it starts only after the stage returned by
                // showReadyDiagram completes, with the same arguments.
                showDiagramAction.afterDiagramIsShown(null, emptyList(), graphChart.diagramHandle,
                                                      graphChart.diagramHandle.getUserData(DiagramDataKeys.EDITOR_FILE) as UmlVirtualFile,
                                                      RelativePoint(Point(0, 0)))
            }
            .thenApply { graphChart }
    }

    /**
     * Unlike the asynchronous methods, this one runs on the EDT and returns the editor directly.
     */
    @RequiresEdt
    fun <N, E> instantiateAndShowInEditorImmediately(
        chart: GraphChartHandleImpl<N, E>
    ): Pair<GraphChartHandle<N, E>, FileEditor> {
        // The handle is restored first, before its editor file is read and marked initialized.
        chart.restore()
        val umlFile = chart.diagramHandle.getUserData(DiagramDataKeys.EDITOR_FILE) as UmlVirtualFile
        UmlVirtualFileSystem.setInitialized(umlFile)
        // The non-null assertion throws if no UmlEditorProvider extension is registered.
        val editor = FileEditorProvider.EP_FILE_EDITOR_PROVIDER.findExtension(
            UmlEditorProvider::class.java)!!.createEditor(chart.project, umlFile)

        return Pair.create(chart, editor)
    }

}
