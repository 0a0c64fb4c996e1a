// Stand-in for the host platform's rawProgressReporter: the progress reporter of a coroutine context; none is installed here.
package com.intellij.platform.util.progress

import kotlin.coroutines.CoroutineContext

val CoroutineContext.rawProgressReporter: RawProgressReporter?
  get() = null
