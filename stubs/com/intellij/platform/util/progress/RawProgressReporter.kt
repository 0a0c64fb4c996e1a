// Stand-in for the host platform's RawProgressReporter: receives the text and fraction of a running task's progress.
package com.intellij.platform.util.progress

interface RawProgressReporter {
  fun text(text: String?) {}

  fun fraction(fraction: Double?) {}
}
