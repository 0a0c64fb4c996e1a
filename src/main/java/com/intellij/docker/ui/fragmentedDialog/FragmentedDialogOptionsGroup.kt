/*
 * Bundles several options under one composite option whose own component is a JPanel and which has
 * no tooltip. Validation, watcher install and removal, visibility refresh, apply and disposal are
 * each forwarded to every child in list order.
 */
package com.intellij.docker.ui.fragmentedDialog

import javax.swing.JComponent
import javax.swing.JPanel

open class FragmentedDialogOptionsGroup<S> internal constructor(
  component: JPanel,
  val popupInfo: OptionsGroupPopupInfo? = null,
  settings: S,
  val options: List<FragmentedDialogOption<*, S>>,
  computeFocusableComponent: (JPanel) -> JComponent)
  : FragmentedDialogOption<JPanel, S>(component, null, settings, computeFocusableComponent) {

  override fun isTag() = false

  /**
   * Valid only when every child is valid, so an empty group counts as valid.
   */
  override fun isValid() = options.all { it.isValid() }

  override fun installWatcher() {
    options.forEach { it.installWatcher() }
  }

  override fun uninstallWatcher() {
    options.forEach { it.uninstallWatcher() }
  }

  override fun refreshVisibility() {
    options.forEach { it.refreshVisibility() }
  }

  override fun performApply(settings: S?) {
    // A null argument falls back to the group's own settings, and every child receives that same
    // object.
    options.forEach { it.performApply(settings ?: super.settings) }
  }

  override fun dispose() {
    options.forEach { it.dispose() }
  }

  data class OptionsGroupPopupInfo(
    val name: String,
    val hint: String?,
    val popupDescription: String?)
}
