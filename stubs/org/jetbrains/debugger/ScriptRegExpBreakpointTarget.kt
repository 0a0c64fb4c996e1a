// Stand-in for the script debugger's ScriptRegExpBreakpointTarget: a breakpoint target matching script URLs by a pattern.
package org.jetbrains.debugger

class ScriptRegExpBreakpointTarget(val regExp: String, val language: String? = null) : BreakpointTarget() {
  override fun <R> accept(visitor: BreakpointTarget.Visitor<R>): R? = null

  override fun equals(other: Any?): Boolean = other is ScriptRegExpBreakpointTarget && regExp == other.regExp

  override fun hashCode(): Int = regExp.hashCode()

  override fun toString(): String = regExp
}
