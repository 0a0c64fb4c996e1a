// Stand-in for the host platform's ProgressReporter: the structured progress of a coroutine; its raw form takes text and fractions.
package com.intellij.platform.util.progress

interface ProgressReporter {
  fun rawReporter(): RawProgressReporter
}
