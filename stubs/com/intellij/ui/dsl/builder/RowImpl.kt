// Stand-in for the host platform's UI DSL row: a label and cells laid out left to right.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.ComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Lays cells left to right in a flow panel after an optional label, unlike the platform's grid
 * layout, which aligns cells across rows; radio buttons join the given group.
 */
internal class RowImpl(val dialogPanel: DialogPanel, label: String?, private val group: ButtonsGroup? = null) : Row {
  val rowPanel: JPanel = JPanel(FlowLayout(FlowLayout.LEFT))

  init {
    if (label != null) rowPanel.add(JLabel(label))
  }

  override fun <T : JComponent> cell(component: T): Cell<T> {
    rowPanel.add(component)
    return CellImpl(this, component)
  }

  override fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  override fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text, action))

  override fun button(text: String, actionListener: (ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  override fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  override fun comment(comment: String): Cell<JEditorPane> =
    cell(JEditorPane("text/html", comment).apply {
      isEditable = false
      isOpaque = false
    })

  override fun textFieldWithBrowseButton(browseDialogTitle: String?): Cell<TextFieldWithBrowseButton> =
    cell(TextFieldWithBrowseButton(browseDialogTitle))

  /**
   * The row layout is ignored here, whereas the platform's row uses it to align cells with other
   * rows.
   */
  override fun layout(rowLayout: RowLayout): Row = this

  override fun visible(isVisible: Boolean): Row {
    rowPanel.isVisible = isVisible
    return this
  }

  override fun visibleIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row {
    rowPanel.isVisible = predicate()
    predicate.addListener { rowPanel.isVisible = it }
    return this
  }

  override fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row {
    RowsRange(listOf(this)).enabledIf(predicate)
    return this
  }

  override fun visibleIf(property: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Row {
    rowPanel.isVisible = property.get()
    property.afterChange { rowPanel.isVisible = it }
    return this
  }

  override fun placeholder(): Placeholder {
    val holder = JPanel(java.awt.BorderLayout())
    cell(holder)
    return object : Placeholder {
      override var component: JComponent? = null
        set(value) {
          field = value
          holder.removeAll()
          if (value != null) holder.add(value, java.awt.BorderLayout.CENTER)
          holder.revalidate()
        }
    }
  }

  override fun panel(init: Panel.() -> Unit): Panel {
    val nested = DialogPanel()
    cell(nested)
    return PanelImpl(nested).apply(init)
  }

  override fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  override fun textField(): Cell<JBTextField> = cell(JBTextField())

  /**
   * The keyboard step is ignored, unlike the platform's field, where the up and down keys change
   * the value by it.
   */
  override fun intTextField(range: IntRange?, keyboardStep: Int?): Cell<JBTextField> {
    val cell = cell(JBTextField())
    return cell.validationOnInput {
      val value = it.text.trim().toIntOrNull()
      when {
        value == null -> error("Please enter a number")
        range != null && value !in range -> error("Please enter a number from ${range.first} to ${range.last}")
        else -> null
      }
    }
  }

  override fun <T> comboBox(model: ComboBoxModel<T>): Cell<ComboBox<T>> = cell(ComboBox(model))

  override fun radioButton(text: String, value: Any?): Cell<com.intellij.ui.components.JBRadioButton> {
    val button = com.intellij.ui.components.JBRadioButton(text)
    group?.add(button, value)
    return cell(button)
  }

  override fun slider(min: Int, max: Int, minorTickSpacing: Int, majorTickSpacing: Int): Cell<javax.swing.JSlider> =
    cell(javax.swing.JSlider(min, max).apply {
      this.minorTickSpacing = minorTickSpacing
      this.majorTickSpacing = majorTickSpacing
      paintTicks = true
    })

  override fun contextHelp(description: String, title: String?): Cell<JLabel> =
    cell(JLabel("?").apply { toolTipText = if (title == null) description else "$title: $description" })
}
