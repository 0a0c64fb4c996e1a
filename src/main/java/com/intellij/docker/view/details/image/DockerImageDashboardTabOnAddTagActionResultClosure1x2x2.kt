/*
 * Reset step for the tag field: it writes the pair's second element back into the field, the
 * reverse of the apply step.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.utils.MutablePair
import com.intellij.ui.components.JBTextField

internal object DockerImageDashboardTabOnAddTagActionResultClosure1x2x2 : (JBTextField, MutablePair<String, String>) -> Unit {
  override fun invoke(c: JBTextField, s: MutablePair<String, String>) {
    c.text = s.second
  }
}
