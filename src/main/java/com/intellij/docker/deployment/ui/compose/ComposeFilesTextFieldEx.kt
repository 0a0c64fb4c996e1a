package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project

/**
 * The compose files field of the compose run configuration, with its browse dialog's title.
 */
class ComposeFilesTextFieldEx(project: Project)
  : DockerComposeFilesTextField(project, DockerBundle.message("DockerComposeDeploymentEditor.compose.files.browse.title"))
