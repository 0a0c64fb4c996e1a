// Stand-in for the host platform's component predicates.
package com.intellij.ui.layout

import javax.swing.AbstractButton
import kotlinx.coroutines.launch

/**
 * True while the button is selected.
 */
val AbstractButton.selected: ComponentPredicate
  get() {
    val button = this
    return object : ComponentPredicate() {
      override fun invoke(): Boolean = button.isSelected

      override fun addListener(listener: (Boolean) -> Unit) {
        button.addChangeListener { listener(button.isSelected) }
      }
    }
  }

/**
 * True while [predicate] holds for the flow's value; listeners hear each new value collected in [scope].
 */
fun <T> kotlinx.coroutines.flow.StateFlow<T>.predicate(scope: kotlinx.coroutines.CoroutineScope, predicate: (T) -> Boolean): ComponentPredicate {
  val flow = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = predicate(flow.value)

    override fun addListener(listener: (Boolean) -> Unit) {
      scope.launch { flow.collect { listener(predicate(it)) } }
    }
  }
}

/**
 * True while [predicate] holds for the flow's value; listeners hear each new value collected in [scope].
 */
@JvmName("flowPredicate")
fun <T> predicate(flow: kotlinx.coroutines.flow.StateFlow<T>, scope: kotlinx.coroutines.CoroutineScope, predicate: (T) -> Boolean): ComponentPredicate =
  flow.predicate(scope, predicate)

/**
 * True while the predicate does not hold.
 */
operator fun ComponentPredicate.not(): ComponentPredicate {
  val predicate = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = !predicate()

    override fun addListener(listener: (Boolean) -> Unit) = predicate.addListener { listener(!it) }
  }
}
