/*
 * Interface declaring two parameterless cleanup operations for implementers.
 */
package com.intellij.ml.llm.core.promptlog

interface CleanUp {
  fun cleanUpOldFiles()

  fun cleanUp()
}
