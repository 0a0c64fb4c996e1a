// Stand-in for the host platform's UI DSL Row: one line of a panel: an optional label, then cells.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import java.awt.event.ActionEvent
import javax.swing.ComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel

interface Row {
  fun <T : JComponent> cell(component: T): Cell<T>

  /** The row takes the height left over in its panel; the stand-in's rows keep their preferred height. */
  fun resizableRow(): Row = this

  /** Shows the row only while [predicate] holds. */
  fun visibleIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row

  /** Shows or hides the row. */
  fun visible(isVisible: Boolean): Row

  /** Enables the row's components only while [predicate] holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row

  /** Shows the row only while [property] holds. */
  fun visibleIf(property: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Row

  /** The gaps around the row; the stand-in's rows keep the layout's gaps. */
  fun customize(customRowGaps: com.intellij.ui.dsl.gridLayout.UnscaledGaps): Row = this

  /** The gaps above and below the row; the stand-in's rows keep the layout's gaps. */
  fun customize(customRowGaps: com.intellij.ui.dsl.gridLayout.UnscaledGapsY): Row = this

  /** The gap after the row; the stand-in's rows keep the layout's gaps. */
  fun bottomGap(bottomGap: BottomGap): Row = this

  /** The gap before the row; the stand-in's rows keep the layout's gaps. */
  fun topGap(topGap: TopGap): Row = this

  /** A cell whose component can be set and replaced later. */
  fun placeholder(): Placeholder

  /** An empty cell. */
  fun cell() {
    cell(JLabel())
  }

  /** A panel of its own rows in one cell of this row. */
  fun panel(init: Panel.() -> Unit): Panel

  fun label(text: String): Cell<JLabel>

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink>

  fun button(text: String, actionListener: (ActionEvent) -> Unit): Cell<JButton>

  /** A button that performs the action in the given place. */
  fun button(text: String, action: com.intellij.openapi.actionSystem.AnAction, actionPlace: String = "unknown"): Cell<JButton> =
    button(text) { event ->
      val component = event.source as? java.awt.Component
      val dataContext = com.intellij.openapi.actionSystem.DataContext { dataId -> (component as? javax.swing.JComponent)?.getClientProperty(dataId) }
      action.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(action, null, actionPlace, dataContext))
    }

  /** A button that shows the action's text and performs it in the given place. */
  fun actionButton(action: com.intellij.openapi.actionSystem.AnAction, actionPlace: String = "unknown"): Cell<JButton> =
    button(action.templateText ?: "", action, actionPlace)

  fun icon(icon: Icon): Cell<JLabel>

  fun comment(comment: String): Cell<JEditorPane>

  /** A comment whose links run the action, at the default width. */
  fun comment(comment: String, action: (javax.swing.event.HyperlinkEvent) -> Unit): Cell<JEditorPane> = comment(comment, 0, action)

  /** A comment whose links run the action. */
  fun comment(comment: String, maxLineLength: Int, action: (javax.swing.event.HyperlinkEvent) -> Unit): Cell<JEditorPane> =
    comment(comment).also { cell -> cell.component.addHyperlinkListener { if (it.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) action(it) } }

  /** A text whose links, if any, run the action. */
  fun text(text: String, maxLineLength: Int = 0, action: ((javax.swing.event.HyperlinkEvent) -> Unit)? = null): Cell<JEditorPane> =
    if (action == null) comment(text) else comment(text, maxLineLength, action)

  fun textFieldWithBrowseButton(browseDialogTitle: String? = null): Cell<TextFieldWithBrowseButton>

  fun layout(rowLayout: RowLayout): Row

  fun checkBox(text: String): Cell<JBCheckBox>

  fun textField(): Cell<JBTextField>

  /**
   * A text field for an integer; values outside [range] fail its validation.
   */
  fun intTextField(range: IntRange? = null, keyboardStep: Int? = null): Cell<JBTextField>

  /** A radio button of the enclosing buttons group, standing for [value]. */
  fun radioButton(text: String, value: Any? = null): Cell<com.intellij.ui.components.JBRadioButton>

  fun slider(min: Int, max: Int, minorTickSpacing: Int, majorTickSpacing: Int): Cell<javax.swing.JSlider>

  /** A help mark whose tooltip is [description]. */
  fun contextHelp(description: String, title: String? = null): Cell<JLabel>

  fun <T> comboBox(model: ComboBoxModel<T>): Cell<ComboBox<T>>

  /** A combo box of [items], shown with [renderer]. */
  fun <T> comboBox(model: ComboBoxModel<T>, renderer: javax.swing.ListCellRenderer<in T?>?): Cell<ComboBox<T>> =
    comboBox(model).applyToComponent { if (renderer != null) setRenderer(renderer) }

  fun <T> comboBox(items: Collection<T>, renderer: javax.swing.ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> =
    comboBox(javax.swing.DefaultComboBoxModel(java.util.Vector(items))).applyToComponent { if (renderer != null) setRenderer(renderer) }

  /** A text field whose text can be expanded to one line per item. */
  fun expandableTextField(parser: com.intellij.util.Function<in String, out MutableList<String>> = com.intellij.util.execution.ParametersListUtil.DEFAULT_LINE_PARSER,
                          joiner: com.intellij.util.Function<in MutableList<String>, String> = com.intellij.util.execution.ParametersListUtil.DEFAULT_LINE_JOINER)
    : Cell<com.intellij.ui.components.fields.ExpandableTextField> =
    cell(com.intellij.ui.components.fields.ExpandableTextField(parser, joiner))
}
