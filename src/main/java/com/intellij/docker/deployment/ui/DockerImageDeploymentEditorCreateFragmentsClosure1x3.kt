/*
 * Registers three pull-image variants on a VariantableTag of DockerDeploymentConfiguration, each
 * with an id and a label from DockerBundle. Every variant maps to one
 * DockerAgentDeploymentConfig.PullImage value. Its setter writes that value into pullImage, and
 * its selection check reads pullImage back. Setters act only when called with true, so only
 * selecting a variant changes the configuration.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.VariantableTag

/**
 * Sets up the pull image variants: missing, always and never.
 * Each variant is checked when [DockerDeploymentConfiguration.pullImage] has its value
 * and sets that value when selected.
 */
internal object DockerImageDeploymentEditorCreateFragmentsClosure1x3 : (VariantableTag<DockerDeploymentConfiguration, String>) -> Unit {

  override fun invoke(variantableTag: VariantableTag<DockerDeploymentConfiguration, String>) {
    // Whether the tag is shown at all is decided by
    // DockerImageDeploymentEditorCreateFragmentsClosure1x3x1, separately from any variant.
    variantableTag.visible = DockerImageDeploymentEditorCreateFragmentsClosure1x3x1
    // The selection check for this variant is
    // DockerImageDeploymentEditorCreateFragmentsClosure1x3x2, unlike the inline comparisons used
    // by the other two variants.
    variantableTag.variant("docker.container.pull.image.missing", DockerBundle.message("DockerImageDeploymentEditor.pull.image.missing"),
                           setter = { s, v ->
                             if (v) {
                               // A call with false leaves pullImage untouched. If ALWAYS is
                               // current and MISSING is picked, ALWAYS's setter receiving false
                               // does nothing, and MISSING's setter receiving true sets MISSING.
                               s.pullImage = DockerAgentDeploymentConfig.PullImage.MISSING
                             }
                           },
                           isSelected = DockerImageDeploymentEditorCreateFragmentsClosure1x3x2)
    variantableTag.variant("docker.container.pull.image.always", DockerBundle.message("DockerImageDeploymentEditor.pull.image.always"),
                           setter = { s, v ->
                             if (v) {
                               // Same rule as the other setters: only a true value writes ALWAYS,
                               // so the field is never cleared.
                               s.pullImage = DockerAgentDeploymentConfig.PullImage.ALWAYS
                             }
                           },
                           isSelected = { it.pullImage == DockerAgentDeploymentConfig.PullImage.ALWAYS })
    variantableTag.variant("docker.container.pull.image.never", DockerBundle.message("DockerImageDeploymentEditor.pull.image.never"),
                           setter = { s, v ->
                             if (v) {
                               // NEVER is written only on selection; a false call keeps whatever
                               // value another variant set.
                               s.pullImage = DockerAgentDeploymentConfig.PullImage.NEVER
                             }
                           },
                           isSelected = { it.pullImage == DockerAgentDeploymentConfig.PullImage.NEVER })
  }
}
