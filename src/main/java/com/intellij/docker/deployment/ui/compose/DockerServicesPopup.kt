/*
 * A list popup for picking Compose services, with a check mark beside each name for which the
 * caller's isChecked returns true. Choosing a row calls onChosen. handleNextStep then only
 * repaints, so the icons are read again and the popup is not closed by this step. Lists of 10 or
 * more services get an always-visible speed search field; shorter lists use mnemonic navigation
 * instead.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.EmptyIcon
import org.jetbrains.annotations.Nls
import java.awt.event.InputEvent
import javax.swing.Icon

class DockerServicesPopup(
  project: Project,
  services: Set<String>,
  onChosen: (String) -> Unit,
  isChecked: (String) -> Boolean,
  needShowSpeedSearch: Boolean = services.size >= 10,
) : ListPopupImpl(project, MyListPopupStep(services.toList(), onChosen, isChecked, needShowSpeedSearch)) {
  init {
    if (needShowSpeedSearch) {
      setSpeedSearchAlwaysShown()
    }
  }

  /**
   * This replaces the base step handling with a repaint, so getIconFor runs again for the changed
   * state. It returns false.
   */
  override fun handleNextStep(nextStep: PopupStep<*>?, parentValue: Any?, e: InputEvent?): Boolean {
    component.repaint()
    component.revalidate()
    return false
  }


  private class MyListPopupStep(
    services: List<String>,
    private val onChosen: (String) -> Unit,
    private val isChecked: (String) -> Boolean,
    private val needShowSpeedSearch: Boolean,
  ) :
    BaseListPopupStep<String>(TITLE, services) {
    override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? {
      onChosen.invoke(selectedValue)
      // FINAL_CHOICE is passed to the handleNextStep override above, which does not close the
      // popup.
      return FINAL_CHOICE
    }

    override fun getIconFor(value: String): Icon {
      return if (isChecked.invoke(value)) AllIcons.Actions.Checked else ICON_UNCHECKED
    }

    /**
     * Mnemonics and speed search are exclusive: exactly one of them is enabled, depending on
     * needShowSpeedSearch.
     */
    override fun isMnemonicsNavigationEnabled(): Boolean {
      return !needShowSpeedSearch
    }

    override fun isSpeedSearchEnabled(): Boolean {
      return needShowSpeedSearch
    }
  }

  companion object {
    @Nls
    private val TITLE = DockerBundle.message("DockerComposeDeploymentEditor.services.popup.title")
    /**
     * A blank 12-pixel icon, scaled for the display, keeps a gap on unchecked rows so their text
     * still lines up.
     */
    private val ICON_UNCHECKED: Icon = JBUIScale.scaleIcon(EmptyIcon.create(12))
  }
}
