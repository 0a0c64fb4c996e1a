/*
 * Holds compose-down settings, defaulting to no image removal, orphan removal on and volume
 * removal off; makeCopy duplicates them through the data-class copy.
 */
package com.intellij.docker

data class DockerComposeDownOptionsImpl(override var removeImagesOnComposeDown: DockerComposeRemoveImagesOnDown = DockerComposeRemoveImagesOnDown.NONE,
                                        override var removeOrphansOnComposeDown: Boolean = true,
                                        override var isRemoveVolumesOnComposeDown: Boolean = false) : DockerComposeDownOptions {
  override fun makeCopy(): DockerComposeDownOptions = copy()
}
