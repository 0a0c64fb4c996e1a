// Stand-in for the host platform's binding helpers of Swing components to observable properties (com.intellij.openapi.observable.util).
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import javax.swing.JList

/** Keeps the list's selected item and the property equal: each follows the other's changes. */
fun <T, L : JList<T>> L.bind(property: ObservableMutableProperty<T?>): L = apply {
  setSelectedValue(property.get(), true)
  property.afterChange { if (selectedValue != it) setSelectedValue(it, true) }
  addListSelectionListener { if (!it.valueIsAdjusting && property.get() != selectedValue) property.set(selectedValue) }
}

/** Shows the property's value as the field's empty text, following its changes. */
fun <F : com.intellij.ui.components.JBTextField> F.bindEmptyText(property: com.intellij.openapi.observable.properties.ObservableProperty<String>): F = apply {
  emptyText.setText(property.get())
  property.afterChange { emptyText.setText(it) }
}

/** Keeps the property in the application's stored settings under the name: read back at once, stored on each change. */
fun <P : ObservableMutableProperty<Boolean>> P.bindBooleanStorage(propertyName: String): P = apply {
  val properties = com.intellij.ide.util.PropertiesComponent.getInstance()
  set(properties.getBoolean(propertyName, get()))
  afterChange { properties.setValue(propertyName, it.toString()) }
}
