package com.intellij.javascript.testing.runScope

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.project.Project
import com.intellij.util.ui.FormBuilder
import java.awt.CardLayout
import java.awt.FlowLayout
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton

/**
 * The "Tests" part of a test run configuration editor: one radio button per scope kind and, under them, the view of the
 * chosen kind.
 *
 * @param labelWidth width of the label column, to line up with the editor's other labels
 * @param allTestsScopeAvailable whether "All tests" is offered
 */
class JsTestRunScopeComponent(project: Project, labelWidth: Int, allTestsScopeAvailable: Boolean) {
  private val kinds = JsTestRunScopeKind.entries.filter { allTestsScopeAvailable || it != JsTestRunScopeKind.ALL }
  private val views = kinds.associateWith { it.createView(project) }
  private val buttons = kinds.associateWith { JRadioButton(it.displayName) }
  private val cards = JPanel(CardLayout())

  val component: JComponent

  init {
    val group = ButtonGroup()
    val kindPanel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0))
    for (kind in kinds) {
      val button = buttons.getValue(kind)
      group.add(button)
      kindPanel.add(button)
      button.addActionListener { show(kind) }
      cards.add(views.getValue(kind).component, kind.name)
    }
    val label = JLabel(JavaScriptBundle.message("rc.testRunScope.label"))
    label.preferredSize = label.preferredSize.apply { width = maxOf(width, labelWidth) }
    component = FormBuilder().setAlignLabelOnRight(false)
      .addLabeledComponent(label, kindPanel)
      .addComponent(cards)
      .panel
    show(kinds.first())
  }

  private fun show(kind: JsTestRunScopeKind) {
    buttons.getValue(kind).isSelected = true
    (cards.layout as CardLayout).show(cards, kind.name)
  }

  private val selectedKind: JsTestRunScopeKind
    get() = kinds.firstOrNull { buttons.getValue(it).isSelected } ?: kinds.first()

  /**
   * Shows the scope: its kind selected and every view filled from it.
   */
  fun resetEditorFrom(scope: JsTestRunScope) {
    views.values.forEach { it.resetFrom(scope) }
    show(if (scope.kind in kinds) scope.kind else kinds.first())
  }

  /**
   * The scope as edited: the selected kind with the settings of its view.
   */
  val scope: JsTestRunScope
    get() {
      val kind = selectedKind
      val builder = JsTestRunScope.Builder(kind)
      views.getValue(kind).applyTo(builder)
      return builder.build()
    }
}
