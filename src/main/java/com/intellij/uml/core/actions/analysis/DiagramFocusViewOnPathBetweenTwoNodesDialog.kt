/*
 * Shows the focus-on-path choices for the request's two nodes and stores them in the shared view
 * model. One radio group picks the path direction and a second picks the path filter. A number
 * field beside the k-shortest choice sets its bound. The model supplies the two node titles, and
 * the bindings read and write the choices on the view model.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.uml.utils.DiagramBundle

import javax.swing.JComponent

/**
 * Dialog for focusing the diagram on the paths between the two nodes of the request, choosing path direction and
 * a path filter on the shared view model.
 */
class DiagramFocusViewOnPathBetweenTwoNodesDialog(
  model: DiagramAlgorithmsService.PathFindingParams,
  project: Project,
) : DiagramFocusViewDialogBase(model, project) {
  init {
    init()
    title = DiagramBundle.message("dialog.diagram.focus.view.on.path.between.two.nodes.title")
  }

  override fun createCenterPanel(): JComponent {
    // The titles are read once and reused as message arguments. The first two buttons use the same
    // message with source and target swapped, so they name opposite directions.
    val source = myModel.source.presentableTitle
    val target = myModel.target.presentableTitle
    return panel {
      // The group's binding selects the button whose direction equals myPathDirection and stores
      // the chosen button's direction back. For example, UNDIRECTED starts with the fourth button
      // selected.
      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.on")) {
        row {
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.from.0.to.1", source, target),
                      DiagramAlgorithmsService.PathDirection.DIRECTED_SOURCE_TO_TARGET)
        }
        row {
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.from.0.to.1", target, source),
                      DiagramAlgorithmsService.PathDirection.DIRECTED_TARGET_TO_SOURCE)
        }
        row {
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.in.both.directions"),
                      DiagramAlgorithmsService.PathDirection.DIRECTED_BOTH)
        }
        row {
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.undirected.paths"), DiagramAlgorithmsService.PathDirection.UNDIRECTED)
        }
      }.bind({ myViewModel.myPathDirection }, { myViewModel.myPathDirection = it })

      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.path.filter")) {
        row {
          // The filter buttons carry filter classes rather than instances, so the group's selected
          // value is a class.
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.path.filter.all"), DiagramAlgorithmsService.PathFilter.All::class.java)
        }
        row {
          val kShortestButton = radioButton(DiagramBundle.message("dialog.diagram.focus.view.path.filter.k.shortest"),
                                            DiagramAlgorithmsService.PathFilter.KShortest::class.java)
          // Accepts whole numbers from 1 to 100 and is enabled only while k-shortest is selected.
          // Its value is bound to myKShortestBound either way.
          intTextField(1..100, 1)
            .enabledIf(kShortestButton.selected)
            .bindIntText({ myViewModel.myKShortestBound }, { myViewModel.myKShortestBound = it })
        }
      }.bind(
        DiagramFocusViewOnPathBetweenTwoNodesDialogCreateCenterPanelContentPanelClosure1x5(this@DiagramFocusViewOnPathBetweenTwoNodesDialog),
        DiagramFocusViewOnPathBetweenTwoNodesDialogCreateCenterPanelContentPanelClosure1x6(this@DiagramFocusViewOnPathBetweenTwoNodesDialog)
      )
    }
  }
}
