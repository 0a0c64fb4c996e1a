/*
 * Builds a dialog's content that lets the user choose how paths around one source node are traced
 * and which of them are kept, writing each choice into the dialog's view model through UI DSL
 * bindings.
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

class DiagramFocusViewOnNodeNeighbourhoodDialog(
  model: DiagramAlgorithmsService.PathFindingParams,
  project: Project,
) : DiagramFocusViewDialogBase(model, project) {
  init {
    // DialogWrapper.init() builds the content by calling createCenterPanel, so the model and view
    // model set up by the base constructor must exist before this runs.
    init()
    title = DiagramBundle.message("dialog.diagram.focus.view.on.node.neighbourhood.title")
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      // The group is bound to myViewModel.myPathDirection: the radio whose PathDirection equals
      // that value starts selected, and the chosen one is written back.
      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.on")) {
        row {
          // The !! requires the model to have a source node; a null source throws while the panel
          // is built.
          radioButton(
            DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.from.0", myModel.source!!.presentableTitle),
            DiagramAlgorithmsService.PathDirection.DIRECTED_SOURCE_TO_TARGET
          )
        }
        row {
          radioButton(
            DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.to.0", myModel.source!!.presentableTitle),
            DiagramAlgorithmsService.PathDirection.DIRECTED_TARGET_TO_SOURCE
          )
        }
        row {
          radioButton(
            DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.in.both.directions"),
            DiagramAlgorithmsService.PathDirection.DIRECTED_BOTH
          )
        }
        row {
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.undirected.paths"), DiagramAlgorithmsService.PathDirection.UNDIRECTED)
        }
      }.bind({ myViewModel.myPathDirection }, { myViewModel.myPathDirection = it })

      // The radio values here are Class objects, so the bound filter is matched by its class
      // rather than by an instance.
      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.path.filter")) {
        row {
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.path.filter.all"), DiagramAlgorithmsService.PathFilter.All::class.java)
        }
        row {
          val kShortestButton = radioButton(DiagramBundle.message("dialog.diagram.focus.view.path.filter.k.shortest"), DiagramAlgorithmsService.PathFilter.KShortest::class.java)
          // Accepts 1 to 100 and steps by 1 from the keyboard. It is editable only while the
          // K-shortest radio is selected.
          intTextField(1..100, 1)
            .enabledIf(kShortestButton.selected)
            .bindIntText({ myViewModel.myKShortestBound }, { myViewModel.myKShortestBound = it })
        }
      }.bind(
        DiagramFocusViewOnNodeNeighbourhoodDialogCreateCenterPanelContentPanelClosure1x5(this@DiagramFocusViewOnNodeNeighbourhoodDialog),
        DiagramFocusViewOnNodeNeighbourhoodDialogCreateCenterPanelContentPanelClosure1x6(this@DiagramFocusViewOnNodeNeighbourhoodDialog)
      )
    }
  }
}
