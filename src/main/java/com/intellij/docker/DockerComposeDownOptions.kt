/*
 * How compose down cleans up: images, orphans and volumes; makeCopy gives a separate copy.
 */
package com.intellij.docker

interface DockerComposeDownOptions {
  var removeImagesOnComposeDown: DockerComposeRemoveImagesOnDown
  var removeOrphansOnComposeDown: Boolean
  var isRemoveVolumesOnComposeDown: Boolean

  fun makeCopy(): DockerComposeDownOptions
}
