/*
 * Row callback whose invoke adds nothing, so the row it is given stays empty.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.ui.dsl.builder.Row

internal object DockerTargetConfigurableAddSectionTitleClosure : (Row) -> Unit {
  override fun invoke(row: Row) {
  }
}
