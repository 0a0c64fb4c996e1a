/*
 * Validates the tag by reading the pair's second element instead of the field, so it sees only
 * text the apply step has already copied. A blank tag gives a tag-required error, and null means
 * valid.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.MutablePair
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField

internal object DockerImageDashboardTabOnAddTagActionResultClosure1x2x3 : (JBTextField, MutablePair<String, String>) -> ValidationInfo? {
  override fun invoke(field: JBTextField, s: MutablePair<String, String>): ValidationInfo? =
    if (s.second.isBlank())
      ValidationInfo(DockerBundle.message("PushImageConfigurable.error.tag.required"))
    else
      null
}
