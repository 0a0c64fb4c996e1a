package com.intellij.docker.registry

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/**
 * The registry last pushed to in a project, preselected by the next push dialog.
 */
internal val LAST_SELECTED_REGISTRY_CONFIG_KEY: Key<DockerRegistryConfiguration> = Key.create("Docker.LastSelectedRegistryConfig")

/**
 * Asks where to push the image named [imageName] ("repository" or "repository:tag"): the chosen registry, namespace,
 * repository and tag, or null when the dialog is cancelled.
 */
fun showPushImageDialog(imageName: String, project: Project): DockerRepositoryModel? {
  val tagSeparator = imageName.lastIndexOf(':')
  // A colon before the last slash belongs to a registry port, not to a tag.
  val hasTag = tagSeparator > imageName.lastIndexOf('/')
  val imageBody = if (hasTag) imageName.substring(0, tagSeparator) else imageName
  val imageTag = if (hasTag) imageName.substring(tagSeparator + 1) else "latest"
  val model = DockerRepositoryModel()
  val dialog = PushImageDialog(project.getUserData(LAST_SELECTED_REGISTRY_CONFIG_KEY), imageBody, imageTag, model, project)
  return if (dialog.showAndGet()) model else null
}
