/*
 * Opens an action popup with speed search at the mouse position of the triggering click, with
 * disabled actions shown. It is a function of DataContext so it can be called once DataManager
 * resolves the focus context asynchronously.
 */
package com.intellij.docker.dockerFile.inlay

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.awt.RelativePoint

import java.awt.event.MouseEvent

internal class DockerInlayPopupAction(private val title: @NlsContexts.PopupTitle String,
                                      private val mainGroup: DefaultActionGroup,
                                      private val event: MouseEvent) : (DataContext) -> Unit {

  override fun invoke(dataContext: DataContext) {
    JBPopupFactory.getInstance().createActionGroupPopup(
      title,
      mainGroup,
      dataContext,
      JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
      true
    ).show(RelativePoint(event))
  }
}
