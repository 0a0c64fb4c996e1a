package com.intellij.diagram.v2

import com.intellij.diagram.v2.dsl.GraphChartKtConfigurator
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ComponentPopupBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Pair
import com.intellij.util.graph.Network
import java.util.concurrent.CompletionStage
import java.util.function.Consumer

/**
 * Factory class for [GraphChartConfiguration] and [GraphChartHandle],
 */
interface GraphChartFactory {

  /**
   * Builds a [GraphChartConfiguration] for [graph], configured by [init].
   *
   * While building a configuration, [GraphChartKtConfigurator] provides a few helpers:
   * [GraphChartKtConfigurator.addDisposeListener], [GraphChartKtConfigurator.addSelectionListener],
   * [GraphChartKtConfigurator.addCanvasListener], [GraphChartKtConfigurator.initialViewSettings] and
   * [GraphChartKtConfigurator.nodePainter], [GraphChartKtConfigurator.edgePainter], [GraphChartKtConfigurator.groupNodePainter]
   * with [GraphChartNodePainterKtBuilder], [GraphChartEdgePainterKtBuilder] and [GraphChartGroupNodePainterKtBuilder] accordingly.
   * These helpers are similar to [kotlin.apply] extension.
   */
  fun <N, E> graphChart(project: Project,
                        graph: Network<N, E>,
                        init: GraphChartKtConfigurator<N, E>.() -> Unit): GraphChartConfiguration<N, E>

  /**
   * Returns a [GraphChartConfigurator] for [graph].
   *
   * [graphChart] is the Kotlin DSL alternative to this method.
   */
  fun <N, E> getGraphChartConfigurator(project: Project, graph: Network<N, E>): GraphChartConfigurator<N, E>

  /**
   * Converts a [GraphChartConfiguration] to a [GraphChartHandle].
   */
  fun <N, E> instantiate(conf: GraphChartConfiguration<N, E>): GraphChartHandle<N, E>

  /**
   * Converts a [GraphChartConfiguration] to [GraphChartHandle], shows it in an editor
   * and returns a pair of a handle and an editor.
   *
   * If [withLoaderScreen] is true, a loading screen is shown.
   *
   * @see instantiate
   */
  fun <N, E> instantiateAndShowInEditor(conf: GraphChartConfiguration<N, E>,
                                        withLoaderScreen: Boolean = false): CompletionStage<Pair<GraphChartHandle<N, E>, FileEditor>>

  /**
   * Converts a [GraphChartConfiguration] to a [GraphChartHandle], customizes the popup builder
   * using [popupCustomizer] and shows the created popup.
   *
   * Returns a pair consisting of created handle and created popup.
   */
  fun <N, E> instantiateAndShowInPopup(conf: GraphChartConfiguration<N, E>,
                                       popupCustomizer: Consumer<ComponentPopupBuilder>): CompletionStage<Pair<GraphChartHandle<N, E>, JBPopup>>

  /**
   * Application-level access point to the registered factory implementation.
   */
  companion object {

    // Kept static so Java callers can write GraphChartFactory.getInstance() without going through
    // Companion.
    @JvmStatic
    fun getInstance(): GraphChartFactory {
      // Looks up the application service each time it is called rather than caching it here.
      return ApplicationManager.getApplication().getService(GraphChartFactory::class.java)
    }
  }
}
