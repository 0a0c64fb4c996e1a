// Stand-in for the host platform's UI DSL cell: a component in a row, its comment below it and its binding to a property.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.ValidationInfoBuilder
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent
import javax.swing.JLabel

internal class CellImpl<T : JComponent>(private val row: RowImpl, override val component: T) : Cell<T> {
  /**
   * In this stub, align, gap and resizableColumn leave the layout untouched; the platform's cell
   * uses them to place the component in its grid.
   */
  override fun align(align: Align): Cell<T> = this

  override fun gap(rightGap: RightGap): Cell<T> = this

  override fun resizableColumn(): Cell<T> = this

  /**
   * This stub adds the comment as a plain label at the end of the row's panel, not under the
   * component as the platform's cell does.
   */
  override fun comment(comment: String?): Cell<T> {
    if (comment != null) row.rowPanel.add(JLabel(comment))
    return this
  }

  override fun comment(comment: String?, maxLineLength: Int, action: (javax.swing.event.HyperlinkEvent) -> Unit): Cell<T> {
    if (comment != null) {
      val pane = javax.swing.JEditorPane("text/html", comment)
      pane.isEditable = false
      pane.addHyperlinkListener { if (it.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) action(it) }
      row.rowPanel.add(pane)
    }
    return this
  }

  override fun applyToComponent(task: T.() -> Unit): Cell<T> {
    component.task()
    return this
  }

  override fun validationOnInput(validation: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> {
    val run = { component.toolTipText = ValidationInfoBuilder(component).validation(component)?.message }
    row.dialogPanel.componentValidateCallbacks[component] = { ValidationInfoBuilder(component).validation(component) }
    (component as? JTextComponent)?.document?.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = run()
      override fun removeUpdate(e: DocumentEvent) = run()
      override fun changedUpdate(e: DocumentEvent) = run()
    })
    return this
  }

  override fun enabledIf(predicate: ComponentPredicate): Cell<T> {
    component.isEnabled = predicate()
    predicate.addListener { component.isEnabled = it }
    return this
  }

  override fun onChanged(listener: (T) -> Unit): Cell<T> {
    when (val c = component) {
      is javax.swing.JComboBox<*> -> c.addItemListener { if (it.stateChange == java.awt.event.ItemEvent.SELECTED) listener(component) }
      is javax.swing.AbstractButton -> c.addItemListener { listener(component) }
      is JTextComponent -> c.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener(component)
        override fun removeUpdate(e: DocumentEvent) = listener(component)
        override fun changedUpdate(e: DocumentEvent) = listener(component)
      })
    }
    return this
  }

  override fun visibleIf(predicate: ComponentPredicate): Cell<T> {
    component.isVisible = predicate()
    predicate.addListener { component.isVisible = it }
    return this
  }

  override fun onApply(callback: () -> Unit): Cell<T> {
    row.dialogPanel.registerBinding({ callback() }, {}, { false })
    return this
  }

  override fun onReset(callback: () -> Unit): Cell<T> {
    row.dialogPanel.registerBinding({}, { callback() }, { false })
    return this
  }

  override fun onIsModified(callback: () -> Boolean): Cell<T> {
    row.dialogPanel.registerBinding({}, {}, { callback() })
    return this
  }

  private var applyIfEnabled = false
  private val validations = mutableListOf<com.intellij.openapi.ui.validation.DialogValidation>()

  override fun validation(vararg validations: com.intellij.openapi.ui.validation.DialogValidation): Cell<T> {
    for (validation in validations) {
      this.validations.add(validation)
      row.dialogPanel.registerValidateCallback { validation.validate() }
    }
    return this
  }

  override fun validationRequestor(validationRequestor: com.intellij.openapi.ui.validation.DialogValidationRequestor.WithParameter<T>): Cell<T> {
    validationRequestor(component).subscribe(null) {
      component.toolTipText = validations.firstNotNullOfOrNull { it.validate() }?.message
    }
    return this
  }

  override fun applyIfEnabled(): Cell<T> {
    applyIfEnabled = true
    return this
  }

  override fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> {
    componentSet(component, prop.get())
    row.dialogPanel.registerBinding({ if (!applyIfEnabled || component.isEnabled) prop.set(componentGet(component)) },
                                    { componentSet(component, prop.get()) },
                                    { componentGet(component) != prop.get() })
    return this
  }
}
