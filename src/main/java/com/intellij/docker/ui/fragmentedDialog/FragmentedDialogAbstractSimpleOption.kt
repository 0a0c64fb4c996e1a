/*
 * Base for a dialog option that wraps one Swing component, shows it when a predicate on the
 * settings allows, and checks it with a supplied validation function. installWatcher registers a
 * UserActivityWatcher so each user edit reports activity (with false) to the dialog's listener,
 * and uninstallWatcher removes it. performApply lets the subclass write the value through
 * doPerformApply and then revalidates. Validation runs on a pooled thread and stores its result in
 * a flag that isValid reads. The message is then pushed to a ComponentValidator on the UI thread.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder.ComponentWithLabel
import com.intellij.docker.utils.onPooledThread
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.UserActivityWatcher
import com.intellij.util.ui.UIUtil

import javax.swing.JComponent

import org.jetbrains.annotations.Nls

abstract class FragmentedDialogAbstractSimpleOption<C : JComponent, S>(
  component: C,
  @Nls tooltip: String?,
  settings: S,
  private val validation: (C, S) -> ValidationInfo?,
  private val visible: (S) -> Boolean,
  computeFocusableComponent: (C) -> JComponent,
  private val userActivityListener: FragmentedDialog.UserActivityListener,
) : FragmentedDialogOption<C, S>(component, tooltip, settings, computeFocusableComponent) {
  private var myWatcher: UserActivityWatcher? = null
  /**
   * Created on first use; passing this as the parent disposable ties the validator's lifetime to
   * the option.
   */
  private val myValidator by lazy { ComponentValidator(this) }

  /**
   * Volatile because validate writes it from a pooled thread while isValid may read it on another
   * thread.
   */
  @Volatile
  private var myIsValid: Boolean = true

  override fun uninstallWatcher() {
    myWatcher?.unregister(component)
    myWatcher = null
  }

  override fun installWatcher() {
    val watcher = UserActivityWatcher().also { it.register(component) }
    watcher.addUserActivityListener({
                                      userActivityListener.notifyAboutActivity(false)
                                    }, this@FragmentedDialogAbstractSimpleOption)
    myWatcher = watcher
  }

  override fun isTag(): Boolean = component is TagButton

  override fun refreshVisibility() {
    component.isVisible = visible.invoke(this.settings)
  }

  protected abstract fun doPerformApply(settings: S?)

  override fun performApply(settings: S?) {
    doPerformApply(settings)
    // Validation reads this.settings, not the argument, so it only runs when applying to null or
    // to this option's own settings instance.
    if (settings == null || settings === this.settings) {
      validate()
    }
  }

  override fun isValid(): Boolean = myIsValid

  private fun validate() {
    // A hidden component is not validated and counts as valid.
    if (component.isVisible) {
      onPooledThread {
        val info = validation.invoke(component, settings)?.let { info0 ->
          if (info0.component == null) {
            // When the validation names no component, the message goes to the inner field of a
            // labeled wrapper, so the outline surrounds the field rather than the label.
            val componentForValidationInfo: JComponent = when (component) {
              is LabeledComponent<*> -> component.component
              is ComponentWithLabel<*> -> component.component
              else -> component
            }
            info0.forComponent(componentForValidationInfo)
          }
          else info0
        }

        info?.let {
          val target = info.component!!
          // a warning does not make the option invalid
          myIsValid = info.warning

          // The validator is installed on a target only once; later runs just update the info
          // shown.
          if (ComponentValidator.getInstance(target) == null) {
            when (target) {
              is ComponentWithBrowseButton<*> -> myValidator.withOutlineProvider(ComponentValidator.CWBB_PROVIDER)
              is TagButton -> myValidator.withOutlineProvider(TagButton.COMPONENT_VALIDATOR_TAG_PROVIDER)
              is ComponentWithLabel<*> -> myValidator.withOutlineProvider { (it as ComponentWithLabel<*>).component }
            }
            myValidator.installOn(target)
          }
        } ?: run {
          myIsValid = true
        }

        // Swing state must change on the event thread; a null info clears any message shown.
        UIUtil.invokeLaterIfNeeded {
          myValidator.updateInfo(info)
        }
      }
    }
    else {
      myIsValid = true
    }
  }
}
