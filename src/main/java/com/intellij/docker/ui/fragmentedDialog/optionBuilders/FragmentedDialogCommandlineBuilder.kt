package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOptionsGroup
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A command line shown as one row: the command, then one component for each of its parts, in the order they are added.
 * Static parts are always there; the others can be added and removed through the dialog's options menu.
 */
@FragmentedDialogDsl
class FragmentedDialogCommandlineBuilder<S>(
  private val settings: S,
  @param:Nls private val command: String,
  private val userActivityListener: FragmentedDialog.UserActivityListener,
) {
  private val myOptions: MutableList<FragmentedDialogOption<*, S>> = mutableListOf()
  private val myComponents: MutableList<JComponent> = mutableListOf()

  fun <C : JComponent> staticText(component: C, init: CmdStaticTextOptionBuilder<C, S>.() -> Unit = {}) {
    add(CmdStaticTextOptionBuilder(component, settings, userActivityListener).apply(init).build())
  }

  /**
   * A removable part; with separated, a gap parts it from the part before it.
   */
  fun <C : JComponent> text(component: C, @Nls name: String, separated: Boolean = false, setup: CmdTextOptionBuilder<C, S>.() -> Unit = {}) {
    if (separated) component.border = javax.swing.BorderFactory.createEmptyBorder(0, 4, 0, 0)
    add(CmdTextOptionBuilder(name, component, settings, userActivityListener).apply(setup).build())
  }

  fun <C : JComponent> staticComboBox(comboBox: C, separated: Boolean = false, configure: FragmentedDialogStaticOptionBuilder<C, S>.() -> Unit = {}) {
    if (separated) comboBox.border = javax.swing.BorderFactory.createEmptyBorder(0, 4, 0, 0)
    add(FragmentedDialogStaticOptionBuilder(comboBox, settings, userActivityListener).apply(configure).build())
  }

  /**
   * A text part that is always there, shown after its option name (such as `--name`).
   */
  fun <C : JComponent> staticTextWithLabel(component: C, @Nls propertyName: String, setup: CmdStaticTextWithLabelOptionBuilder<C, S>.() -> Unit = {}) {
    add(CmdStaticTextWithLabelOptionBuilder(ComponentWithLabel(propertyName, component), settings, userActivityListener).apply(setup).build())
  }

  /**
   * A combo box part that is always there, shown after its label.
   */
  fun <C : JComponent> staticComboBoxWithLabel(comboBox: C, @Nls label: String, setup: FragmentedDialogStaticOptionBuilder<ComponentWithLabel<C>, S>.() -> Unit = {}) {
    add(FragmentedDialogStaticOptionBuilder(ComponentWithLabel(label, comboBox), settings, userActivityListener).apply(setup).build())
  }

  /**
   * A removable path part with a browse button; title names it in the options menu.
   */
  fun <C : ComponentWithBrowseButton<*>> textWithBrowseButton(component: C, @Nls title: String, setup: CmdTextWithBrowseButtonBuilder<C, S>.() -> Unit = {}) {
    add(CmdTextWithBrowseButtonBuilder(title, component, settings, userActivityListener).apply(setup).build())
  }

  /**
   * A flag of the command: the label shows name, the options menu shows item.
   */
  fun flag(@Nls item: String, @Nls name: String, setup: FragmentedDialogBooleanOptionBuilder<CmdLabel, S>.() -> Unit = {}) {
    add(FragmentedDialogBooleanOptionBuilder(item, CmdLabel(name), settings, userActivityListener).apply(setup).build())
  }

  /**
   * The part after the given one in the row, or null for the last part.
   */
  fun next(component: JComponent): JComponent? = myComponents.getOrNull(myComponents.indexOf(component) + 1)

  private fun add(option: FragmentedDialogOption<*, S>) {
    myOptions.add(option)
    myComponents.add(option.component)
  }

  fun build(): FragmentedDialogOption<*, S> {
    val panel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0))
    panel.add(CmdLabel(command))
    myComponents.forEach { panel.add(it) }
    val options = myOptions.toList()
    return FragmentedDialogOptionsGroup(panel, null, settings, options) { options.firstOrNull()?.focusableComponent ?: it }
  }

  /**
   * A text part that is always there.
   */
  class CmdStaticTextOptionBuilder<C : JComponent, S>(component: C, settings: S, userActivityListener: FragmentedDialog.UserActivityListener)
    : FragmentedDialogStaticOptionBuilder<C, S>(component, settings, userActivityListener) {
    @Nls
    var emptyText: String? = null
      set(value) {
        field = value
        (component as? JBTextField)?.emptyText?.setText(value ?: "")
      }
  }

  /**
   * A text part that can be added and removed.
   */
  class CmdTextOptionBuilder<C : JComponent, S>(@Nls name: String, component: C, settings: S, userActivityListener: FragmentedDialog.UserActivityListener)
    : FragmentedDialogRemovableOptionBuilder<C, S>(name, component, settings, userActivityListener) {
    @Nls
    var emptyText: String? = null
      set(value) {
        field = value
        (component as? JBTextField)?.emptyText?.setText(value ?: "")
      }
  }

  /**
   * A text part after its option name, always there.
   */
  class CmdStaticTextWithLabelOptionBuilder<C : JComponent, S>(component: ComponentWithLabel<C>, settings: S, userActivityListener: FragmentedDialog.UserActivityListener)
    : FragmentedDialogStaticOptionBuilder<ComponentWithLabel<C>, S>(component, settings, userActivityListener) {
    @Nls
    var emptyText: String? = null
      set(value) {
        field = value
        (component.component as? JBTextField)?.emptyText?.setText(value ?: "")
      }
  }

  /**
   * A path part with a browse button that can be added and removed.
   */
  class CmdTextWithBrowseButtonBuilder<C : ComponentWithBrowseButton<*>, S>(@Nls name: String, component: C, settings: S,
                                                                           userActivityListener: FragmentedDialog.UserActivityListener)
    : FragmentedDialogRemovableOptionBuilder<C, S>(name, component, settings, userActivityListener) {
    @Nls
    var emptyText: String? = null
      set(value) {
        field = value
        (component.childComponent as? JBTextField)?.emptyText?.setText(value ?: "")
      }
  }

  /**
   * A command word or flag shown as plain text.
   */
  class CmdLabel(@Nls text: String) : JBLabel(text)

  /**
   * A part with a label before its component.
   */
  class ComponentWithLabel<C : JComponent>(@Nls label: String, val component: C) : JPanel(BorderLayout()) {
    init {
      add(JBLabel(label), BorderLayout.WEST)
      add(component, BorderLayout.CENTER)
    }
  }
}
