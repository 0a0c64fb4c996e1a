// Stand-in for the host platform's progressReporter: the progress reporter of a coroutine scope; none is installed here.
package com.intellij.platform.util.progress

import kotlinx.coroutines.CoroutineScope

val CoroutineScope.progressReporter: ProgressReporter?
  get() = null
