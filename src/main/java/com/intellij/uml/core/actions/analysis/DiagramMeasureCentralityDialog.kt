/*
 * Shows a dialog in which the user picks a centrality measure and its edge options, and returns
 * the choice through a future. showAsync schedules show() with invokeLater and returns the future
 * at once. OK completes the future with the measure built from myViewModel, and Cancel cancels it.
 * The center panel is built by helper function objects that each receive this dialog and bind its
 * radio buttons and checkboxes to myViewModel's fields.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType
import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType.ClosenessCentrality
import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType.DegreeCentrality
import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType.GraphCentrality
import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType.NodeBetweenness
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.panel
import com.intellij.uml.utils.DiagramBundle
import java.util.concurrent.CompletableFuture
import javax.swing.Action
import javax.swing.JComponent

class DiagramMeasureCentralityDialog(project: Project) : DialogWrapper(project) {

  /**
   * Settled once, by OK or by Cancel; callers waiting on it get a CancellationException when the
   * dialog is cancelled.
   */
  private val myShowFuture: CompletableFuture<CentralityMeasureType> = CompletableFuture()

  @Suppress("GrazieInspection") internal val myViewModel = MyViewModel()

  init {
    // DialogWrapper.init() builds the UI through createCenterPanel, so myViewModel must already be
    // initialised, which its declaration order above ensures.
    init()
    title = DiagramBundle.message("dialog.diagram.measure.centrality")
  }

  fun showAsync(): CompletableFuture<CentralityMeasureType> {
    // show() is deferred to the event dispatch thread, so the returned future is not yet settled
    // when this method returns.
    ApplicationManager.getApplication().invokeLater { show() }
    return myShowFuture
  }

  override fun doOKAction() {
    // The superclass runs first so the bound UI values have been applied to myViewModel before the
    // measure is built from it.
    super.doOKAction()

    myShowFuture.complete(myViewModel.centralityMeasureType)
  }

  override fun doCancelAction() {
    super.doCancelAction()

    myShowFuture.cancel(true)
  }

  /**
   * centralityType holds the Class object that the selected radio button carries as its value. The
   * defaults select degree centrality with every edge flag on.
   */
  internal data class MyViewModel(
    var centralityType: Class<*> = DegreeCentrality::class.java,
    var considerIncomingEdges: Boolean = true,
    var considerOutgoingEdges: Boolean = true,
    var considerEdgeDirections: Boolean = true
  ) {
    /**
     * Rebuilt on each read from the current fields. For example, centralityType =
     * NodeBetweenness::class.java with considerEdgeDirections = false gives
     * NodeBetweenness(false). The incoming and outgoing flags are used only by the
     * DegreeCentrality branch, and any other class throws IllegalStateException.
     */
    val centralityMeasureType: CentralityMeasureType
      get() = when (centralityType) {
        DegreeCentrality::class.java -> DegreeCentrality(considerIncomingEdges, considerOutgoingEdges)
        GraphCentrality::class.java -> GraphCentrality(considerEdgeDirections)
        NodeBetweenness::class.java -> NodeBetweenness(considerEdgeDirections)
        ClosenessCentrality::class.java -> ClosenessCentrality(considerEdgeDirections)
        else -> error("Unknown centrality type: $centralityType")
      }
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      // The radio group's selection is bound through the two objects passed to bind, each given
      // this dialog.
      buttonsGroup(
        DiagramBundle.message("dialog.diagram.measure.centrality"),
        init = DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x1(this@DiagramMeasureCentralityDialog)
      ).bind(
        DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x2(this@DiagramMeasureCentralityDialog),
        DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x3(this@DiagramMeasureCentralityDialog)
      )
      row(init = DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x4(this@DiagramMeasureCentralityDialog))
    }
  }

  override fun getOKAction(): Action {
    val action = super.getOKAction()

    // Renames the OK button. The action and its behaviour are otherwise unchanged.
    action.putValue(Action.NAME, DiagramBundle.message("dialog.diagram.centrality.measure.button.title"))

    return action
  }
}
