/*
 * Puts an image-tag input into a row, bound to the given String property. It is an image search
 * field when completion is requested and the configurable allows it, and a plain text field
 * otherwise.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.image.DockerSearchImageTextField
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.util.ui.JBUI

import kotlin.reflect.KMutableProperty0

internal class DockerTargetConfigurableAddImageTagRowClosure(private val withCompletion: Boolean,
                                                              private val configurable: DockerTargetConfigurable,
                                                              private val prop: KMutableProperty0<String>) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // Both flags must be true. If either is false, the plain field is used.
    if (withCompletion && configurable.allowImageCompletion) {
      // withAppliedTextBinding is an extension declared in the companion of DockerTargetConfigurable
      with(DockerTargetConfigurable) {
        row.cell(DockerSearchImageTextField(configurable.project))
          .applyToComponent { setPreferredWidth(JBUI.scale(200)) }
          .withAppliedTextBinding(prop)
      }
    }
    else {
      // The fallback field is 18 columns wide and is bound to prop through bindText.
      row.textField().columns(18).bindText(prop)
    }
  }
}
