package com.intellij.javascript.nodejs.execution

import com.intellij.util.io.BaseDataReader
import com.intellij.util.io.BaseOutputReader

// Reader options that block on the process output instead of polling it, and pass the text on as it comes.
internal class NodeTargetRunBlockingReaderOptionsClosure : BaseOutputReader.Options() {
  override fun policy(): BaseDataReader.SleepingPolicy = BaseDataReader.SleepingPolicy.BLOCKING

  override fun splitToLines(): Boolean = false
}
