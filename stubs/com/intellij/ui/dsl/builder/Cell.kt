// Stand-in for the host platform's UI DSL Cell: one component of a row, with its placement, comment and binding.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.ValidationInfoBuilder
import javax.swing.JComponent

interface Cell<out T : JComponent> {
  val component: T

  fun align(align: Align): Cell<T>

  fun gap(rightGap: RightGap): Cell<T>

  fun resizableColumn(): Cell<T>

  /** Shows or hides the cell's component. */
  fun visible(isVisible: Boolean): Cell<T> = applyToComponent { this.isVisible = isVisible }

  fun enabled(isEnabled: Boolean): Cell<T> = applyToComponent { this.isEnabled = isEnabled }

  fun comment(comment: String?): Cell<T>

  /** A comment whose links run [action]. */
  fun comment(comment: String?, maxLineLength: Int = 0, action: (javax.swing.event.HyperlinkEvent) -> Unit): Cell<T>

  /** A comment under the component, wrapped at [maxLineLength] characters (the stand-in does not wrap). */
  fun comment(comment: String?, maxLineLength: Int): Cell<T> = comment(comment)

  /** Shows the component's text in bold. */
  fun bold(): Cell<T> = applyToComponent { font = font.deriveFont(java.awt.Font.BOLD) }

  /** The gaps around the cell; the stand-in's cells keep the layout's gaps. */
  fun customize(customGaps: com.intellij.ui.dsl.gridLayout.UnscaledGaps): Cell<T> = this

  fun applyToComponent(task: T.() -> Unit): Cell<T>

  /** A label for the component, placed just before it in its row. */
  fun label(label: String): Cell<T> = applyToComponent {
    val labelComponent = javax.swing.JLabel(label)
    labelComponent.labelFor = this
    parent?.let { it.add(labelComponent, it.getComponentZOrder(this)) }
  }

  /**
   * The component shows the property's value now and on reset; apply writes the component's value to the property.
   */
  /**
   * Runs [validation] whenever the component's text changes; the result shows as the component's tool tip.
   */
  fun validationOnInput(validation: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T>

  fun enabledIf(predicate: ComponentPredicate): Cell<T>

  /** Runs [listener] with the component whenever its value changes. */
  fun onChanged(listener: (T) -> Unit): Cell<T>

  /** Shows the component only while [predicate] holds. */
  fun visibleIf(predicate: ComponentPredicate): Cell<T>

  /** Runs [callback] when the panel applies its values. */
  fun onApply(callback: () -> Unit): Cell<T>

  /** Runs [callback] when the panel resets its values. */
  fun onReset(callback: () -> Unit): Cell<T>

  /** The panel counts as modified while [callback] returns true. */
  fun onIsModified(callback: () -> Boolean): Cell<T>

  /** Shows the component only while [property] holds. */
  fun visibleIf(property: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Cell<T> {
    component.isVisible = property.get()
    property.afterChange { component.isVisible = it }
    return this
  }

  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T>

  /** Checks of the cell's input, run with the panel's other checks. */
  fun validation(vararg validations: com.intellij.openapi.ui.validation.DialogValidation): Cell<T>

  /** When the cell's checks run: the requestor calls back on the component's events. */
  fun validationRequestor(validationRequestor: com.intellij.openapi.ui.validation.DialogValidationRequestor.WithParameter<@UnsafeVariance T>): Cell<T>

  /** The binding applies only while the component is enabled. */
  fun applyIfEnabled(): Cell<T>

  /** The component gets the focus when the panel shows; the stand-in's panels don't move the focus. */
  fun focused(): Cell<T> = this
}
