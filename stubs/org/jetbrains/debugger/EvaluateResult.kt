// Stand-in for the script debugger's EvaluateResult: the value an evaluation gave and whether it was thrown.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

class EvaluateResult(val value: Value, val wasThrown: Boolean = false)
