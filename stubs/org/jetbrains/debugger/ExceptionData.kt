// Stand-in for the script debugger's ExceptionData: the exception a VM paused on.
package org.jetbrains.debugger

import com.intellij.util.ThreeState
import org.jetbrains.debugger.values.Value

interface ExceptionData {
  val exceptionValue: Value

  fun isUncaught(): ThreeState

  val exceptionMessage: String?
}
