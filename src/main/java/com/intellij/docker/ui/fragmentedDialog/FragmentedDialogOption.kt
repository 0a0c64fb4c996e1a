package com.intellij.docker.ui.fragmentedDialog

import com.intellij.openapi.Disposable
import org.jetbrains.annotations.Nls
import javax.swing.JComponent

/**
 * One option of a fragmented dialog: its component, which reads from and applies to the settings.
 */
abstract class FragmentedDialogOption<C : JComponent, S>(
  val component: C,
  @param:Nls val tooltip: String?,
  protected val settings: S,
  private val computeFocusableComponent: (C) -> JComponent,
) : Disposable {
  init {
    tooltip?.let { component.toolTipText = it }
  }

  val focusableComponent: JComponent
    get() = computeFocusableComponent(component)

  abstract fun isTag(): Boolean

  abstract fun isValid(): Boolean

  abstract fun installWatcher()

  abstract fun uninstallWatcher()

  abstract fun refreshVisibility()

  /**
   * Applies the component's value to the given settings, or to the dialog's own settings when null.
   */
  abstract fun performApply(settings: S? = null)

  fun isRemovable(): Boolean = this is FragmentedDialogRemovableOption<*, *>

  override fun dispose() {
  }
}
