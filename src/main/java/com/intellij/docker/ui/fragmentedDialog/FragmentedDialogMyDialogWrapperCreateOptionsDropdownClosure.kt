/*
 * Builds the popup that a dropdown link opens to list the dialog's options. The popup is made from
 * the wrapper's action group, titled by the dialog and searchable by typing. It uses the data
 * context of the link. While the user moves through the list, the description of the selected
 * action appears as ad text at the bottom of the popup.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionHolder
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.ui.components.DropDownLink

import java.awt.Component

import javax.swing.SwingConstants

internal class FragmentedDialogMyDialogWrapperCreateOptionsDropdownClosure(
  private val dialog: FragmentedDialog,
  private val wrapper: FragmentedDialog.MyDialogWrapper,
) :
  Function1<DropDownLink<*>, JBPopup> {
  override fun invoke(link: DropDownLink<*>): JBPopup {
    val dataContext: DataContext = DataManager.getInstance().getDataContext(link)
    // The true argument keeps disabled actions in the list, and -1 puts no limit on the row count.
    val popup: ListPopup = JBPopupFactory.getInstance().createActionGroupPopup(
      dialog.popupTitle,
      wrapper.createActionGroup(),
      dataContext,
      JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
      true,
      null,
      -1)
    popup.setHandleAutoSelectionBeforeShow(true)
    // On each selection change, the selected action is read from the list's data; an empty
    // description is shown when no action is selected.
    popup.addListSelectionListener { e ->
      val jbPopup = PopupUtil.getPopupContainerFor(e.source as Component)
      val data = PlatformCoreDataKeys.SELECTED_ITEM.getData(e.source as DataProvider) as AnActionHolder?
      val description = data?.action?.templatePresentation?.description ?: ""
      jbPopup.setAdText(description, SwingConstants.LEFT)
    }
    return popup
  }
}
