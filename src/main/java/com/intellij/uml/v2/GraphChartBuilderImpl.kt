/*
 * Collects everything needed to show a chart of a `Network` graph (title, icon, type name,
 * painters, tooltip provider, action lists, listeners, view settings, UI parameters, data context
 * and drag-and-drop handler) on one object that is both the mutable configurator and the read-only
 * configuration. Construction fills every property with a default, the node, edge and group-node
 * painters coming from `GraphChartPainterService`. Each setter and listener registration passes
 * through `setProperty`, which throws once `finishSetup` has sealed the builder. `finishSetup`
 * returns the same instance typed as a configuration. Listeners live in three `EventDispatcher`s
 * whose internal properties let module code reach them.
 */
package com.intellij.uml.v2

import com.intellij.diagram.v2.GraphChartConfiguration
import com.intellij.diagram.v2.GraphChartConfigurator
import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction
import com.intellij.diagram.v2.actions.GraphChartCreateNewNodeAction
import com.intellij.diagram.v2.actions.GraphChartDragAndDropHandler
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.listeners.GraphChartCanvasListener
import com.intellij.diagram.v2.listeners.GraphChartDisposeListener
import com.intellij.diagram.v2.listeners.GraphChartSelectionListener
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings
import com.intellij.diagram.v2.tweaks.GraphChartUIParams
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.uml.utils.DiagramBundle
import com.intellij.uml.v2.painting.GraphChartPainterServiceImpl
import com.intellij.uml.v2.tweaks.GraphChartMutableViewSettingsImpl
import com.intellij.util.EventDispatcher
import com.intellij.util.graph.Network
import java.util.EventListener
import java.util.function.Consumer
import javax.swing.Icon

/**
 * A concrete implementation of `GraphChartConfigurator` interface.
 */
class GraphChartBuilderImpl<N, E> internal constructor(
  private val myProject: Project,
  private val myGraph: Network<N, E>
) : GraphChartConfigurator<N, E>, GraphChartConfiguration<N, E> {

  /**
   * Set only by `finishSetup` and checked by `setProperty`; nothing resets it, so sealing is
   * permanent for this instance.
   */
  private var myIsSealed = false

  private var myTitle: String = DiagramBundle.message("filetype.diagram.display.name")
  private var myIcon: Icon = AllIcons.FileTypes.Diagram
  private var myChartTypeName = "GRAPH CHART UNCLASSIFIED"
  /**
   * These four painter and provider fields have no initializer and are assigned in the `init`
   * block below, which runs before any getter can be called.
   */
  private var myNodePainter: GraphChartNodePainter<N, E>
  private var myEdgePainter: GraphChartEdgePainter<N, E>
  private var myGroupNodePainter: GraphChartGroupNodePainter<N, E>
  private var myTooltipProvider: GraphChartTooltipProvider<N, E>
  /**
   * Each action list is replaced as a whole by its setter with a new list built from the varargs;
   * a call with no arguments leaves an empty list.
   */
  private var myToolbarActions: MutableList<GraphChartToolbarAction<N, E>> = mutableListOf()
  private var myActionsForNodeRightClick: MutableList<GraphChartNodeRightClickAction<N, E>> = mutableListOf()
  private var myActionsForEdgeRightClick: MutableList<GraphChartEdgeRightClickAction<N, E>> = mutableListOf()
  private var myActionsForCanvasRightClick: MutableList<GraphChartCanvasRightClickAction<N, E>> = mutableListOf()
  private var myCreateNewNodeActions: MutableList<GraphChartCreateNewNodeAction<N, E>> = mutableListOf()
  /**
   * `EventDispatcher.create` takes a raw class literal, so the `N` and `E` type arguments are lost
   * and are restored by an unchecked cast.
   */
  @Suppress("UNCHECKED_CAST")
  private val myDisposeEventDispatcher: EventDispatcher<GraphChartDisposeListener<N, E>> =
    EventDispatcher.create(GraphChartDisposeListener::class.java) as EventDispatcher<GraphChartDisposeListener<N, E>>
  @Suppress("UNCHECKED_CAST")
  private val myCanvasEventDispatcher: EventDispatcher<GraphChartCanvasListener<N, E>> =
    EventDispatcher.create(GraphChartCanvasListener::class.java) as EventDispatcher<GraphChartCanvasListener<N, E>>
  @Suppress("UNCHECKED_CAST")
  private val mySelectionEventDispatcher: EventDispatcher<GraphChartSelectionListener<N, E>> =
    EventDispatcher.create(GraphChartSelectionListener::class.java) as EventDispatcher<GraphChartSelectionListener<N, E>>
  /**
   * Created once and never reassigned; `setupChartViewSettings` changes this same object in place.
   */
  private val myViewSettings: GraphChartMutableViewSettings = GraphChartMutableViewSettingsImpl()
  private var myUiParams: GraphChartUIParams<N, E> = GraphChartUIParams()
  private var myDataContext: DataContext = DataContext.EMPTY_CONTEXT
  /**
   * The default handler ignores both of its arguments and always returns false.
   */
  private var myDndHandler: GraphChartDragAndDropHandler<N, E> = GraphChartDragAndDropHandler { _, _ -> false }

  init {
    // The default node label is the node's `toString()`; the icon is taken only when the node
    // implements `Iconable`, otherwise it is null; the flags are combined with a bitwise or, so
    // both visibility and read status apply.
    myNodePainter = GraphChartPainterService.getInstance().getLabelWithIconNodePainter { _, node ->
      val iconable = node as? Iconable
      GraphChartPainterService.LabelWithIconNodeStyleProvider.LabelWithIcon(
        iconable?.getIcon(Iconable.ICON_FLAG_VISIBILITY or Iconable.ICON_FLAG_READ_STATUS),
        node.toString(),
        null
      )
    }
    // The default style ignores both lambda arguments, so every edge gets the same
    // `DEFAULT_EDGE_STYLE`.
    myEdgePainter = GraphChartPainterService.getInstance().getDefaultEdgePainter { _, _ ->
      GraphChartPainterServiceImpl.DEFAULT_EDGE_STYLE
    }
    // As with edges, every group node receives the same `DEFAULT_GROUP_NODE_STYLE` whatever it
    // contains.
    myGroupNodePainter = GraphChartPainterService.getInstance().getDefaultGroupNodePainter { _, _ ->
      GraphChartPainterServiceImpl.DEFAULT_GROUP_NODE_STYLE
    }
    myTooltipProvider = GraphChartBuilderImplMyTooltipProviderClosure<N, E>()
  }

  /**
   * `require` throws `IllegalArgumentException` before `init` runs, so a rejected call after
   * sealing changes no field; returning `this` lets setters be chained.
   */
  private fun setProperty(init: () -> Unit): GraphChartConfigurator<N, E> {
    require(!myIsSealed)
    init()
    return this
  }

  override fun getProject(): Project = myProject

  override fun getChartTitle(): String = myTitle

  override fun setChartTitle(title: String): GraphChartConfigurator<N, E> = setProperty { myTitle = title }

  override fun getChartIcon(): Icon = myIcon

  override fun setChartIcon(icon: Icon): GraphChartConfigurator<N, E> = setProperty { myIcon = icon }

  override fun getChartTypeName(): String = myChartTypeName

  override fun setChartTypeName(chartTypeName: String): GraphChartConfigurator<N, E> =
    setProperty { myChartTypeName = chartTypeName }

  override fun getGraph(): Network<N, E> = myGraph

  override fun getNodePainter(): GraphChartNodePainter<N, E> = myNodePainter

  override fun setNodePainter(nodePainter: GraphChartNodePainter<N, E>): GraphChartConfigurator<N, E> =
    setProperty { myNodePainter = nodePainter }

  override fun getEdgePainter(): GraphChartEdgePainter<N, E> = myEdgePainter

  override fun setEdgePainter(edgePainter: GraphChartEdgePainter<N, E>): GraphChartConfigurator<N, E> =
    setProperty { myEdgePainter = edgePainter }

  override fun getGroupNodePainter(): GraphChartGroupNodePainter<N, E> = myGroupNodePainter

  override fun setGroupNodePainter(groupNodePainter: GraphChartGroupNodePainter<N, E>): GraphChartConfigurator<N, E> =
    setProperty { myGroupNodePainter = groupNodePainter }

  override fun getTooltipProvider(): GraphChartTooltipProvider<N, E> = myTooltipProvider

  override fun setTooltipProvider(tooltipProvider: GraphChartTooltipProvider<N, E>): GraphChartConfigurator<N, E> =
    setProperty { myTooltipProvider = tooltipProvider }

  /**
   * Returns the stored list itself rather than a copy, so additions made through it land in the
   * configuration.
   */
  override fun getToolbarActions(): MutableList<GraphChartToolbarAction<N, E>> = myToolbarActions

  override fun setToolbarActions(vararg toolbarActions: GraphChartToolbarAction<N, E>): GraphChartConfigurator<N, E> =
    setProperty { myToolbarActions = toolbarActions.toMutableList() }

  override fun getActionsForNodeRightClick(): MutableList<GraphChartNodeRightClickAction<N, E>> = myActionsForNodeRightClick

  override fun setActionsForNodeRightClick(vararg actions: GraphChartNodeRightClickAction<N, E>): GraphChartConfigurator<N, E> =
    setProperty { myActionsForNodeRightClick = actions.toMutableList() }

  override fun getActionsForEdgeRightClick(): MutableList<GraphChartEdgeRightClickAction<N, E>> = myActionsForEdgeRightClick

  override fun setActionsForEdgeRightClick(vararg actions: GraphChartEdgeRightClickAction<N, E>): GraphChartConfigurator<N, E> =
    setProperty { myActionsForEdgeRightClick = actions.toMutableList() }

  override fun getActionsForCanvasRightClick(): MutableList<GraphChartCanvasRightClickAction<N, E>> = myActionsForCanvasRightClick

  override fun setActionsForCanvasRightClick(vararg actions: GraphChartCanvasRightClickAction<N, E>): GraphChartConfigurator<N, E> =
    setProperty { myActionsForCanvasRightClick = actions.toMutableList() }

  override fun getCreateNewNodeActions(): MutableList<GraphChartCreateNewNodeAction<N, E>> = myCreateNewNodeActions

  override fun setCreateNewNodeActions(vararg actions: GraphChartCreateNewNodeAction<N, E>): GraphChartConfigurator<N, E> =
    setProperty { myCreateNewNodeActions = actions.toMutableList() }

  /**
   * The same dispatcher instance as the private field, exposed internally so module code can reach
   * it.
   */
  internal val disposeEventDispatcher: EventDispatcher<GraphChartDisposeListener<N, E>> = myDisposeEventDispatcher

  /**
   * `toMutableList` builds a new list, so adding to the result does not register a listener;
   * `addDisposeListener` must be used instead.
   */
  override fun getDisposeListeners(): MutableList<GraphChartDisposeListener<N, E>> = myDisposeEventDispatcher.listeners.toMutableList()

  override fun addDisposeListener(
    parent: Disposable?,
    disposeListener: GraphChartDisposeListener<N, E>
  ): GraphChartConfigurator<N, E> {
    return addListener(parent, disposeListener, myDisposeEventDispatcher)
  }

  internal val canvasEventDispatcher: EventDispatcher<GraphChartCanvasListener<N, E>> = myCanvasEventDispatcher

  /**
   * Returns a snapshot of the listeners registered at the moment of the call.
   */
  override fun getCanvasListeners(): MutableList<GraphChartCanvasListener<N, E>> = myCanvasEventDispatcher.listeners.toMutableList()

  override fun addCanvasListener(
    parent: Disposable?,
    canvasListener: GraphChartCanvasListener<N, E>
  ): GraphChartConfigurator<N, E> {
    return addListener(parent, canvasListener, myCanvasEventDispatcher)
  }

  internal val selectionEventDispatcher: EventDispatcher<GraphChartSelectionListener<N, E>> = mySelectionEventDispatcher

  /**
   * Returns a fresh copy of the current selection listeners; later registrations do not show up in
   * it.
   */
  override fun getSelectionListeners(): MutableList<GraphChartSelectionListener<N, E>> {
    return mySelectionEventDispatcher.listeners.toMutableList()
  }

  override fun addSelectionListener(
    parent: Disposable?,
    selectionListener: GraphChartSelectionListener<N, E>
  ): GraphChartConfigurator<N, E> {
    return addListener(parent, selectionListener, mySelectionEventDispatcher)
  }

  /**
   * Shared by the three add-listener methods; because it goes through `setProperty`, registering a
   * listener after `finishSetup` throws.
   */
  private fun <L: EventListener> addListener(
    parent: Disposable?,
    listener: L,
    eventDispatcher: EventDispatcher<L>
  ): GraphChartConfigurator<N, E> {
    return setProperty {
      // With no parent the listener stays registered for the dispatcher's whole lifetime; with a
      // parent the dispatcher removes it when that `Disposable` is disposed.
      if (parent == null) {
        eventDispatcher.addListener(listener)
      } else {
        eventDispatcher.addListener(listener, parent)
      }
    }
  }

  /**
   * Returns the live settings object, not a copy, so changes through it are not blocked by
   * sealing.
   */
  override fun getChartViewSettings(): GraphChartMutableViewSettings = myViewSettings

  /**
   * The consumer runs immediately, during this call, against the shared settings object; after
   * sealing it is not run at all.
   */
  override fun setupChartViewSettings(viewSettingsSetup: Consumer<GraphChartMutableViewSettings>): GraphChartConfigurator<N, E> {
    return setProperty { viewSettingsSetup.accept(myViewSettings) }
  }

  override fun getUIParams(): GraphChartUIParams<N, E> = myUiParams

  override fun setUIParams(uiParams: GraphChartUIParams<N, E>): GraphChartConfigurator<N, E> {
    return setProperty { myUiParams = uiParams }
  }

  override fun getDragAndDropHandler(): GraphChartDragAndDropHandler<N, E> = myDndHandler

  override fun setDragAndDropHandler(dndHandler: GraphChartDragAndDropHandler<N, E>): GraphChartConfigurator<N, E> {
    return setProperty { myDndHandler = dndHandler }
  }

  override fun getDataContext(): DataContext = myDataContext

  override fun setDataContext(dataContext: DataContext): GraphChartConfigurator<N, E> {
    return setProperty { myDataContext = dataContext }
  }

  /**
   * Performs no validation and can be called more than once; afterwards every setter and
   * add-listener call fails in `setProperty`, while getters keep working.
   */
  override fun finishSetup(): GraphChartConfiguration<N, E> {
    myIsSealed = true
    return this
  }
}
