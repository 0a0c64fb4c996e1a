/*
 * Maps a runtime to its presentable name; the result may be null.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.runtimes.DockerRuntime

internal object DockerUiUtilsWithNaturalSortingClosure : (DockerRuntime) -> String? {

  override operator fun invoke(runtime: DockerRuntime): String? = runtime.presentableName

}
