/*
 * Apply step for the tag field: it copies the field's text into the pair's second element.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.utils.MutablePair
import com.intellij.ui.components.JBTextField

internal object DockerImageDashboardTabOnAddTagActionResultClosure1x2x1 : (JBTextField, MutablePair<String, String>) -> Unit {
  override fun invoke(c: JBTextField, s: MutablePair<String, String>) {
    s.second = c.text
  }
}
