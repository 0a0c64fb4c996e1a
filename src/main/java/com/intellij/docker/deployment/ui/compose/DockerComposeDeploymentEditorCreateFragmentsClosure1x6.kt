/*
 * Turns a Tag on a DockerDeploymentConfiguration into a working option when invoked: it assigns
 * the tag's setter and getter, and a localized action hint taken from DockerBundle.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Tag

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x6 : (Tag<DockerDeploymentConfiguration>) -> Unit {
  override fun invoke(tag: Tag<DockerDeploymentConfiguration>) {
    // The setter and getter are the separate singleton objects 1x6x1 and 1x6x2, not inline
    // lambdas, so how the value is read and written lives in them.
    tag.setter = DockerComposeDeploymentEditorCreateFragmentsClosure1x6x1
    tag.getter = DockerComposeDeploymentEditorCreateFragmentsClosure1x6x2
    tag.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.enable.buildkit.hint")
  }
}
