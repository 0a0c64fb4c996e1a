/*
 * Panel callback that hands the given panel to the configurable's addPullBlock and adds nothing
 * itself.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.ui.dsl.builder.Panel

internal class DockerTargetConfigurableCreatePanelClosure1x3(private val configurable: DockerTargetConfigurable) : (Panel) -> Unit {
  override fun invoke(rowsRange: Panel) {
    configurable.addPullBlock(rowsRange)
  }
}
