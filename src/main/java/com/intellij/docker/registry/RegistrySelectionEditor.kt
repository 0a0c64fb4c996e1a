/*
 * Keeps a combo box model of registry accounts, one item per given registry plus a placeholder
 * with a null account when no registry matches the default. It shows them in a form row with Edit
 * and Add buttons. Edit is visible only while the selection holds a real account, tracked by an
 * observable flag refreshed on list changes. Picking or editing an account runs the optional
 * listener; Add opens a settings dialog and, if approved, registers the new configuration with the
 * registry manager and selects it.
 */
package com.intellij.docker.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.whenListChanged
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.options.ex.SingleConfigurableEditor
import com.intellij.openapi.project.Project
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap

internal class RegistrySelectionEditor(
  registries: List<DockerRegistryConfiguration>,
  defaultRegistry: DockerRegistryConfiguration?
) {
  internal val myComboBoxModel: CollectionComboBoxModel<AccountItem> = CollectionComboBoxModel<AccountItem>()
  /**
   * True when the selected item has a non-null account; controls visibility of the Edit button.
   */
  private val myIsAccountEditable: AtomicBooleanProperty

  // Run when an account is picked in the combo box or the selected account has been edited.
  internal var myServerSelectionListener: Runnable? = null

  init {
    var defaultAccountItem: AccountItem? = null
    myIsAccountEditable = AtomicBooleanProperty(false)
    for (registry in registries) {
      val item = AccountItem(registry)
      myComboBoxModel.add(item)
      // Identity comparison: an equal but distinct configuration does not count as the default.
      if (registry === defaultRegistry) {
        defaultAccountItem = item
      }
    }
    // With no match, the placeholder is appended and selected, and its null account keeps Edit
    // hidden.
    if (defaultAccountItem == null) {
      defaultAccountItem = AccountItem(null)
      myComboBoxModel.add(defaultAccountItem)
      myIsAccountEditable.set(false)
    }
    else {
      myIsAccountEditable.set(true)
    }
    // Recomputed each time the model's list changes, from the current selection.
    myComboBoxModel.whenListChanged {
      myIsAccountEditable.set(selectedAccount != null)
    }
    myComboBoxModel.selectedItem = defaultAccountItem
  }

  val selectedAccount: DockerRegistryConfiguration?
    get() = (myComboBoxModel.selected as? AccountItem)?.account

  fun Panel.addRegistrySelectionEditor(project: Project) {
    row(DockerBundle.message("configurable.PushImageConfigurable.registry.text")) {
      comboBox(myComboBoxModel)
        .resizableColumn()
        .align(Align.FILL)
        .applyToComponent { addActionListener { myServerSelectionListener?.run() } }
        .gap(RightGap.SMALL)
      button(DockerBundle.message("DockerAbstractDashboardTab.action.edit.hint")) {
        // The assertion relies on the button being visible only while selectedAccount is non-null.
        val registry: DockerRegistryConfiguration = selectedAccount!!
        val configurable = DockerRegistryConfigurable(registry, null, false)
        ShowSettingsUtil.getInstance().editConfigurable(project, configurable)
        // Refreshes the combo box so edits such as a new name are shown, then notifies the
        // listener.
        myComboBoxModel.update()
        myServerSelectionListener?.run()
      }.gap(RightGap.SMALL)
        .visibleIf(myIsAccountEditable)
      button(DockerBundle.message("DockerAbstractDashboardTab.action.add")) {
        // The generated unique name is only a start; after approval it is replaced by the
        // configurable's display name.
        val newConfiguration = DockerRegistryConfiguration().withName(DockerRegistryManager.generateUniqueRegistryName())
        val configurable = DockerRegistryConfigurable(newConfiguration, null, true)
        val dialog = SingleConfigurableEditor(project, configurable, ShowSettingsUtilImpl.createDimensionKey(configurable), false)
        val isApproved = dialog.showAndGet()
        if (isApproved) {
          newConfiguration.setName(configurable.displayName!!)
          DockerRegistryManager.getInstance().addRegistry(newConfiguration)
          val newAccountItem = AccountItem(newConfiguration)
          myComboBoxModel.add(newAccountItem)
          myComboBoxModel.selectedItem = newAccountItem
        }
      }.gap(RightGap.SMALL)
    }
  }

  /**
   * Replaces any earlier listener, since only one is held.
   */
  fun setAccountSelectionListener(listener: Runnable) {
    myServerSelectionListener = listener
  }

  class AccountItem(val account: DockerRegistryConfiguration?) {
    override fun toString(): String {
      return account?.getName() ?: DockerBundle.message("RegistrySelectionEditor.default.registry")
    }
  }
}
