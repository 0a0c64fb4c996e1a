// Stand-in for the host platform's UI DSL entry point and bindings.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import javax.swing.JTextField
import kotlin.reflect.KMutableProperty0

fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  PanelImpl(dialogPanel).init()
  return dialogPanel
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> {
  val property = this
  return object : MutableProperty<T> {
    override fun get(): T = property.get()

    override fun set(value: T) = property.set(value)
  }
}

/** The property as a nullable one: a null set stores [defaultValue]. */
fun <T> KMutableProperty0<T>.toNullableProperty(defaultValue: T): MutableProperty<T?> {
  val property = this
  return object : MutableProperty<T?> {
    override fun get(): T? = property.get()

    override fun set(value: T?) = property.set(value ?: defaultValue)
  }
}

@JvmName("bindTextComponentText")
fun <T : javax.swing.text.JTextComponent> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> =
  bind({ it.text }, { component, text -> component.text = text }, prop.toMutableProperty())

fun <T : TextFieldWithBrowseButton> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> =
  bind({ it.text }, { component, text -> component.setText(text) }, prop.toMutableProperty())

fun <T : JTextField> Cell<T>.columns(columns: Int): Cell<T> = applyToComponent { this.columns = columns }

/** Sizes the combo box to about the given number of columns of its font. */
@JvmName("comboBoxColumns")
fun <T : javax.swing.JComboBox<*>> Cell<T>.columns(columns: Int): Cell<T> = applyToComponent {
  preferredSize = java.awt.Dimension(getFontMetrics(font).charWidth('m') * columns, preferredSize.height)
}

/** Selects the radio button standing for the getter's value, and hands the selected button's value to the setter on apply. */
fun <T> ButtonsGroup.bind(getter: () -> T, setter: (T) -> Unit): ButtonsGroup {
  @Suppress("UNCHECKED_CAST")
  fun selected(): T? = buttons.firstOrNull { it.first.isSelected }?.second as T?
  val reset = { buttons.forEach { (button, value) -> button.isSelected = value == getter() } }
  reset()
  dialogPanel.registerBinding({ selected()?.let(setter) }, reset, { selected() != getter() })
  return this
}

fun <T : JTextField> Cell<T>.bindIntText(getter: () -> Int, setter: (Int) -> Unit): Cell<T> =
  bind({ it.text.trim().toIntOrNull() ?: getter() }, { component, value -> component.text = value.toString() },
       object : MutableProperty<Int> {
         override fun get(): Int = getter()
         override fun set(value: Int) = setter(value)
       })

fun <T : javax.swing.JSlider> Cell<T>.bindValue(prop: KMutableProperty0<Int>): Cell<T> =
  bind({ it.value }, { component, value -> component.value = value }, prop.toMutableProperty())

fun <T : javax.swing.AbstractButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<T> =
  bind({ it.isSelected }, { component, value -> component.isSelected = value },
       object : MutableProperty<Boolean> {
         override fun get(): Boolean = getter()
         override fun set(value: Boolean) = setter(value)
       })

fun <T : javax.swing.AbstractButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> =
  bind({ it.isSelected }, { component, value -> component.isSelected = value }, prop.toMutableProperty())

/** Whether the button is selected, following its changes. */
val Cell<javax.swing.AbstractButton>.selected: com.intellij.ui.layout.ComponentPredicate
  get() {
    val button = component
    return object : com.intellij.ui.layout.ComponentPredicate() {
      override fun invoke(): Boolean = button.isSelected
      override fun addListener(listener: (Boolean) -> Unit) {
        button.addItemListener { listener(button.isSelected) }
      }
    }
  }

/** Shows the property's value in the label and follows its changes. */
fun <T : javax.swing.JLabel> Cell<T>.bindText(property: com.intellij.openapi.observable.properties.ObservableProperty<String>): Cell<T> = applyToComponent {
  text = property.get()
  property.afterChange { text = it }
}

/** Shows the property's text in the field, and sets the property as the text is edited. */
fun <T : javax.swing.text.JTextComponent> Cell<T>.bindText(property: com.intellij.openapi.observable.properties.ObservableMutableProperty<String>): Cell<T> = applyToComponent {
  text = property.get()
  var fromProperty = false
  property.afterChange {
    if (text != it) {
      fromProperty = true
      text = it
      fromProperty = false
    }
  }
  document.addDocumentListener(object : javax.swing.event.DocumentListener {
    override fun insertUpdate(e: javax.swing.event.DocumentEvent) = changed()
    override fun removeUpdate(e: javax.swing.event.DocumentEvent) = changed()
    override fun changedUpdate(e: javax.swing.event.DocumentEvent) = changed()
    private fun changed() {
      if (!fromProperty) property.set(text)
    }
  })
}

/** Selects the button as the property says, and sets the property as the button is toggled. */
fun <T : javax.swing.AbstractButton> Cell<T>.bindSelected(property: com.intellij.openapi.observable.properties.ObservableMutableProperty<Boolean>): Cell<T> = applyToComponent {
  isSelected = property.get()
  property.afterChange { if (isSelected != it) isSelected = it }
  addItemListener { property.set(isSelected) }
}

/** Calls the listener with the box's state each time the user toggles it (not when the code sets it). */
fun <T : com.intellij.ui.components.JBCheckBox> Cell<T>.whenStateChangedFromUi(listener: (Boolean) -> Unit): Cell<T> = applyToComponent {
  addActionListener { listener(isSelected) }
}
