package com.intellij.docker.view

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * What the Docker nodes of the Services view leave out: stopped containers and untagged images.
 * Both are shown until the Filter menu hides them; the choice is application-wide.
 */
@Service(Service.Level.APP)
class DockerTreeFilter {
  @Volatile
  private var stoppedContainersHidden = false

  @Volatile
  private var untaggedImagesHidden = false

  fun areStoppedContainersHidden(): Boolean = stoppedContainersHidden

  fun setStoppedContainersHidden(hidden: Boolean) {
    stoppedContainersHidden = hidden
  }

  fun areUntaggedImagesHidden(): Boolean = untaggedImagesHidden

  fun setUntaggedImagesHidden(hidden: Boolean) {
    untaggedImagesHidden = hidden
  }

  companion object {
    @JvmStatic
    fun getInstance(): DockerTreeFilter = service()
  }
}
