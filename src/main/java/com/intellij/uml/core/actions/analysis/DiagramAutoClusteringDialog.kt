/*
 * Shows a modal dialog where the user picks a clustering algorithm and its parameter, and hands
 * the choice back through a future. showAsync schedules show() on the UI thread and returns the
 * future right away. OK completes the future with a ClusteringType built from the view model, and
 * Cancel cancels it. The panel's radio buttons, slider and text field are bound to the mutable
 * view model fields, which are read when OK is pressed.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService.ClusteringType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindValue
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.uml.utils.DiagramBundle
import java.util.concurrent.CompletableFuture
import javax.swing.Action
import javax.swing.JComponent

class DiagramAutoClusteringDialog(project: Project) : DialogWrapper(project) {
  /**
   * Completed by OK or cancelled by Cancel, so callers waiting on it get either the chosen type or
   * a CancellationException.
   */
  private val myShowFuture = CompletableFuture<ClusteringType>()
  internal val myViewModel = MyViewModel()

  init {
    // init() builds the panel through createCenterPanel, which reads myViewModel, so that property
    // must be initialized above this block.
    init()
    title = DiagramBundle.message("dialog.diagram.auto.clustering")
  }

  fun showAsync(): CompletableFuture<ClusteringType> {
    // show() is deferred with invokeLater, so the future is returned before the modal dialog
    // starts running.
    ApplicationManager.getApplication().invokeLater { show() }
    return myShowFuture
  }

  override fun doOKAction() {
    super.doOKAction()
    // Runs after super.doOKAction() so the panel bindings have been written into the view model
    // before clustering reads it.
    myShowFuture.complete(myViewModel.clustering)
  }

  override fun doCancelAction() {
    super.doCancelAction()
    myShowFuture.cancel(true)
  }

  /**
   * clusteringType holds the Class of the selected radio button, and the getter below maps it back
   * to a ClusteringType instance.
   */
  internal data class MyViewModel(
    var clusteringType: Class<*> = ClusteringType.EdgeBetweenness::class.java,
    var edgeBetweennessQualityTimeRatio: Int = 10,
    var kMeansBound: Int = 5,
  ) {
    /**
     * The slider's range of 1..10 becomes a ratio of 0.1..1.0; for example, 7 gives
     * EdgeBetweenness(0.7), and the default 10 gives 1.0.
     */
    val clustering: ClusteringType
      get() = when {
        clusteringType == ClusteringType.Biconnected::class.java -> {
          ClusteringType.Biconnected()
        }
        clusteringType == ClusteringType.EdgeBetweenness::class.java -> {
          ClusteringType.EdgeBetweenness(edgeBetweennessQualityTimeRatio / 10.0)
        }
        clusteringType == ClusteringType.KMeans::class.java -> {
          ClusteringType.KMeans(kMeansBound)
        }
        else -> error("Unknown clustering type: $clusteringType")
      }
  }

  override fun getOKAction(): Action = super.getOKAction().also {
    it.putValue(Action.NAME, DiagramBundle.message("dialog.diagram.auto.clustering.button.title"))
  }

  override fun createCenterPanel(): JComponent = panel {
    buttonsGroup(DiagramBundle.message("dialog.diagram.auto.clustering")) {
      row {
        radioButton(DiagramBundle.message("dialog.diagram.auto.clustering.biconnected"), ClusteringType.Biconnected::class.java)
          .comment(DiagramBundle.message("dialog.diagram.auto.clustering.biconnected.description"))
      }
      row {
        radioButton(DiagramBundle.message("dialog.diagram.auto.clustering.edge.betweenness"), ClusteringType.EdgeBetweenness::class.java)
          .comment(DiagramBundle.message("dialog.diagram.auto.clustering.edge.betweenness.description"))
      }
      indent {
        row(DiagramBundle.message("dialog.diagram.auto.clustering.quality.time.ratio")) {
          slider(1, 10, 1, 1).bindValue(myViewModel::edgeBetweennessQualityTimeRatio)
        }
      }
      row {
        val button = radioButton(DiagramBundle.message("dialog.diagram.auto.clustering.kmeans"), ClusteringType.KMeans::class.java)
          .comment(DiagramBundle.message("dialog.diagram.auto.clustering.kmeans.description"))
        // The field accepts 1..100 and is enabled only while the KMeans radio button is selected.
        intTextField(1..100, 1).enabledIf(button.selected).bindIntText({ myViewModel.kMeansBound }, { myViewModel.kMeansBound = it })
      }
    }.bind({ myViewModel.clusteringType }, DiagramAutoClusteringDialogCreateCenterPanelContentPanelClosure1x3(this@DiagramAutoClusteringDialog))
  }
}
