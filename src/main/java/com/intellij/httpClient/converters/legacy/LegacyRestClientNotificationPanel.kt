/*
 * Editor banner for a legacy request file, with a link that runs the action registered as
 * RESTClient.ConvertToNew. The panel supplies its file as VIRTUAL_FILE data, so an action run from
 * the link gets this file in its context.
 */
package com.intellij.httpClient.converters.legacy

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel

class LegacyRestClientNotificationPanel(private val file: VirtualFile) :
  EditorNotificationPanel(HintUtil.INFORMATION_COLOR_KEY, EditorNotificationPanel.Status.Info),
  DataProvider {

  init {
    createActionLabel(RestClientBundle.message("rest.clien.ui.deprecation.convert.action"), "RESTClient.ConvertToNew")
    setText(RestClientBundle.message("rest.client.ui.notification.link.label.legacy.request.file"))
  }

  /**
   * Only VIRTUAL_FILE is answered; every other key gives null.
   */
  override fun getData(dataId: String): Any? {
    if (CommonDataKeys.VIRTUAL_FILE.`is`(dataId)) {
      return file
    }
    return null
  }
}
