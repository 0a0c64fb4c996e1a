/*
 * Declares an extension point for actions in that notification; each action gets the project and
 * the downloaded specifications.
 */
package com.intellij.swagger.core.remote

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.intellij.swagger.core.model.specification.SwSpecificationFile

/**
 * An action offered in the notification that remote specifications were downloaded.
 */
interface RemoteSpecificationNotificationAction {
  @get:NlsActions.ActionText
  val actionName: String

  /**
   * Receives all the specifications the notification covers at once.
   */
  fun actionPerformed(project: Project, specifications: List<SwSpecificationFile>)

  companion object {
    // Implementations registered under this name are found through EP_NAME.
    val EP_NAME: ExtensionPointName<RemoteSpecificationNotificationAction> =
      ExtensionPointName.create("com.intellij.swagger.remoteSpecificationNotificationAction")
  }
}
