/*
 * Shows a read-only dialog that summarizes graph characteristics computed elsewhere, with OK as
 * its only action. The characteristics object is passed in at construction and is only read.
 * createCenterPanel lays it out in three titled groups, and the rows shown here each hold a value
 * cell and a context help hint. Counts and ratios become plain text labels, and boolean flags
 * become yes or no labels colored by booleanReadOnlyField.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.JBColor
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.uml.utils.DiagramBundle
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.UIManager

/**
 * myGraphCharacteristics is internal rather than private so that the row closure classes in this
 * package can read it through the dialog they are given.
 */
class DiagramShowGraphCharacteristicsDialog(
  internal val myGraphCharacteristics: DiagramAlgorithmsService.CommonGraphCharacteristics,
  project: Project,
) : DiagramDialogBase(project) {

  init {
    init()
    title = DiagramBundle.message("dialog.diagram.graph.characteristics.title")
  }

  /**
   * Only the OK action is returned, so there is no Cancel button; nothing in the dialog is
   * editable, so there is nothing to discard.
   */
  override fun createActions(): Array<Action> {
    return arrayOf(
      okAction
    )
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      // Group gaps are turned off on every group so the groups stack tightly; PARENT_GRID on each
      // row aligns the label, value and help columns across the rows of a group.
      groupRowsRange(DiagramBundle.message("diagram.graph.characteristics.group.common"),
                     topGroupGap = false, bottomGroupGap = false) {
        row(DiagramBundle.message("diagram.graph.characteristics.node.count")) {
          myTextLabel(myGraphCharacteristics.nodeCount.toString())
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.node.count.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.edge.count")) {
          myTextLabel(myGraphCharacteristics.edgeCount.toString())
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.edge.count.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.contains.self.loops")) {
          booleanReadOnlyField(myGraphCharacteristics.isContainsSelfLoops)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.contains.self.loops.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.is.simple")) {
          booleanReadOnlyField(myGraphCharacteristics.isSimple)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.simple.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.contains.multiple.edges")) {
          booleanReadOnlyField(myGraphCharacteristics.isContainsMultipleEdges)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.contains.multiple.edges.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.average.degree")) {
          // Doubles are shown with two decimals, so an average degree of 2.0/3 shows as 0.67.
          // String.format uses the default locale, so the decimal separator may be a comma.
          myTextLabel("%.2f".format(myGraphCharacteristics.averageDegree))
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.average.degree.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.density")) {
          myTextLabel("%.2f".format(myGraphCharacteristics.density))
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.density.context.help"))
        }.layout(RowLayout.PARENT_GRID)
      }

      // The connectivity and cycles groups get their rows from closure objects that receive this
      // dialog, so those rows can call the member Row helpers and read myGraphCharacteristics.
      groupRowsRange(DiagramBundle.message("diagram.graph.characteristics.group.connectivity"),
                     topGroupGap = false, bottomGroupGap = false,
                     init = DiagramShowGraphCharacteristicsDialogCreateCenterPanelContentPanelClosure1x2(this@DiagramShowGraphCharacteristicsDialog))

      groupRowsRange(DiagramBundle.message("diagram.graph.characteristics.group.cycles"),
                     topGroupGap = false, bottomGroupGap = false,
                     init = DiagramShowGraphCharacteristicsDialogCreateCenterPanelContentPanelClosure1x3(this@DiagramShowGraphCharacteristicsDialog))
    }
  }

  /**
   * Adds a label for an already formatted value and applies
   * DiagramShowGraphCharacteristicsDialogMyTextLabelClosure to its component; the cell is returned
   * so callers can keep chaining.
   */
  internal fun Row.myTextLabel(
    @NlsContexts.Label text: String,
  ): Cell<JLabel> {
    return label(text)
      .applyToComponent(DiagramShowGraphCharacteristicsDialogMyTextLabelClosure)
  }

  /**
   * Turns a flag into a localized yes or no label in the text field font, colored a darkened green
   * when true and a darkened red when false.
   */
  internal fun Row.booleanReadOnlyField(
    value: Boolean,
  ): Cell<JLabel> {
    val text: String = if (value) {
      DiagramBundle.message("diagram.graph.characteristics.yes")
    } else {
      DiagramBundle.message("diagram.graph.characteristics.no")
    }

    return label(text).applyToComponent {
      font = UIManager.getFont("TextField.font")
      foreground = if (value) JBColor.GREEN.darker() else JBColor.RED.darker()
    }
  }

}
