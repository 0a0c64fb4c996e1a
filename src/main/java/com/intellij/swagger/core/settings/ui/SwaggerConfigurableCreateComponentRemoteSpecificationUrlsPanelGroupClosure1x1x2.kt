/*
 * Adds a SwaggerHub specification to the url table. On action, the hub's specifications are
 * fetched behind a progress dialog and offered by name in a popup. The chosen entry's url goes
 * through assembleSpecificationUrl and is passed to the configurable's addUrl.
 */
package com.intellij.swagger.core.settings.ui

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsActions
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.hub.HubRequest
import com.intellij.swagger.core.hub.HubSpecificationModel
import com.intellij.swagger.core.hub.SwaggerHubManager
import javax.swing.Icon

/**
 * "Add from SwaggerHub": lists the hub's APIs and adds the specification url of the one chosen.
 */
internal class SwaggerConfigurableCreateComponentRemoteSpecificationUrlsPanelGroupClosure1x1x2(
  private val configurable: SwaggerConfigurable,
  @NlsActions.ActionText text: String,
  icon: Icon,
) : AnAction(text, null, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    // The true argument makes the progress cancellable, and an exception thrown by
    // retrieveSpecifications leaves actionPerformed, so no popup is built.
    val specifications: List<HubSpecificationModel> = ProgressManager.getInstance().runProcessWithProgressSynchronously<List<HubSpecificationModel>, Exception>(
      { SwaggerHubManager.retrieveSpecifications(HubRequest(e.project)) },
      SwaggerBundle.message("settings.remote.specification.add.from.hub"), true, e.project)
    // Each entry pairs a name with its url. The renderer shows only the name, and only the url
    // half reaches addUrl.
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(specifications.map { it.name to it.url })
      .setRenderer(com.intellij.ui.SimpleListCellRenderer.create("") { it.first })
      .setItemChosenCallback { (_, url) -> configurable.addUrl(SwaggerHubManager.assembleSpecificationUrl(url)) }
      .createPopup()
      .showInBestPositionFor(e.dataContext)
  }
}
