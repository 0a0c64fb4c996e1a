package com.intellij.docker.ui.utils

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.ui.Messages

/**
 * Asks the user to confirm deleting the selected Docker objects; true when confirmed.
 */
object DockerDeleteConfirmation {
  @JvmStatic
  fun getUserConfirmation(count: Int): Boolean = getUserConfirmation(0, count)

  /**
   * [imagesCount] images and [count] other objects are about to be deleted.
   */
  @JvmStatic
  fun getUserConfirmation(imagesCount: Int, count: Int): Boolean {
    val total = imagesCount + count
    val message = if (total == 1) DockerBundle.message("DockerDeleteProvider.confirmation.container.one")
    else DockerBundle.message("DockerDeleteProvider.confirmation.container.many", total)
    return Messages.showOkCancelDialog(null, message, DockerBundle.message("DockerDeleteProvider.confirmation.title"),
                                       Messages.getOkButton(), Messages.CANCEL_BUTTON, Messages.getQuestionIcon()) == Messages.OK
  }
}
