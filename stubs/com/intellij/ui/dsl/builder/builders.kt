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

fun <T : TextFieldWithBrowseButton> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> =
  bind({ it.text }, { component, text -> component.setText(text) }, prop.toMutableProperty())

fun <T : JTextField> Cell<T>.columns(columns: Int): Cell<T> = applyToComponent { this.columns = columns }
