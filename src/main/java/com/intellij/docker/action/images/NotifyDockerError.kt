/*
 * Shows a Docker error notification for a throwable, first switching to the EDT so that background
 * coroutines can call it safely.
 */
package com.intellij.docker.action.images

import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun notifyDockerError(throwable: Throwable, project: Project) {
  withContext(Dispatchers.EDT) {
    dockerErrorNotification(throwable, project)
  }
}
