/*
 * Collects dialog options through a DSL: each entry point makes an option builder bound to the
 * shared settings object and activity listener, runs the caller's setup lambda on it, then appends
 * the built option. Options keep the order in which they were declared. build hands a copy of that
 * list to the dialog.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog.UserActivityListener
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedAbstractDialogRemovableOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogBooleanOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogRemovableOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogStaticOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogTagsGroupBuilder
import com.intellij.execution.ui.TagButton
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import javax.swing.JComponent

@FragmentedDialogDsl
@ApiStatus.Internal
class FragmentedDialogBuilder<S>(private val settings: S) {
  /**
   * Grows in call order across fragment, staticFragment, tag, tagsGroup and commandLine; nothing
   * here removes entries or checks for duplicate names.
   */
  private val myOptions: MutableList<FragmentedDialogOption<*, S>> = mutableListOf()

  /**
   * Reading this property always yields the same forwarding wrapper, while assigning it only swaps
   * the target the wrapper calls.
   */
  private var myUserActivityListener: UserActivityListener by wrappedActivityListener()

  internal fun setUserActivityListener(listener: UserActivityListener): FragmentedDialogBuilder<S> {
    myUserActivityListener = listener
    return this
  }

  /**
   * setup runs before build so everything the lambda configures is in the option that is stored;
   * calling this twice with one builder appends two options.
   */
  fun <C : JComponent, B : FragmentedAbstractDialogRemovableOptionBuilder<C, S>> fragment(builder: B, setup: B.() -> Unit = {}) {
    builder.setup()
    myOptions.add(builder.build())
  }

  fun <C : JComponent, B : FragmentedDialogStaticOptionBuilder<C, S>> staticFragment(builder: B, setup: B.() -> Unit = {}) {
    builder.setup()
    myOptions.add(builder.build())
  }

  fun tag(name: @Nls String, text: @Nls String? = null, setup: FragmentedDialogBooleanOptionBuilder<TagButton, S>.() -> Unit = {}) {
    // A click reports activity with true through the wrapper; when text is null the button shows
    // name instead.
    val button = TagButton(text ?: name) { myUserActivityListener.notifyAboutActivity(true) }
    fragment(FragmentedDialogBooleanOptionBuilder(name, button, settings, myUserActivityListener), setup)
  }

  fun tagsGroup(name: @Nls String, setup: FragmentedDialogTagsGroupBuilder<S>.() -> Unit = {}) {
    val builder = FragmentedDialogTagsGroupBuilder(settings, name, myUserActivityListener)
    builder.setup()
    myOptions.add(builder.build())
  }

  fun <C : JComponent> staticFragment(component: C, setup: FragmentedDialogStaticOptionBuilder<C, S>.() -> Unit = {}) {
    staticFragment(FragmentedDialogStaticOptionBuilder(component, settings, myUserActivityListener), setup)
  }

  fun <C : JComponent> fragment(name: @Nls String, component: C, setup: FragmentedDialogRemovableOptionBuilder<C, S>.() -> Unit = {}) {
    // The supplied lambda sets the option's component isVisible to the Boolean it receives.
    fragment(FragmentedDialogRemovableOptionBuilder(name, component, settings, myUserActivityListener) { o, v -> o.component.isVisible = v }, setup)
  }

  fun commandLine(command: @Nls String, setup: FragmentedDialogCommandlineBuilder<S>.() -> Unit) {
    val builder = FragmentedDialogCommandlineBuilder(settings, command, myUserActivityListener)
    builder.setup()
    myOptions.add(builder.build())
  }

  /**
   * toList copies, so options added after this call never show up in a list already returned.
   */
  internal fun build(): List<FragmentedDialogOption<*, S>> = myOptions.toList()

  // Always hands out the same wrapper, which forwards to whichever listener is set last,
  // so options built before setUserActivityListener still reach the final listener.
  private fun wrappedActivityListener() = object : ReadWriteProperty<Any?, UserActivityListener> {
    // Starts as a no-op, so activity reported before a listener is set is dropped.
    private var myValue: UserActivityListener = UserActivityListener { }
    // Reads myValue at each call rather than capturing it, which is what lets a later assignment
    // take effect.
    private val myWrapper = UserActivityListener { myValue.notifyAboutActivity(it) }
    override fun getValue(thisRef: Any?, property: KProperty<*>): UserActivityListener = myWrapper
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: UserActivityListener) {
      myValue = value
    }
  }
}
