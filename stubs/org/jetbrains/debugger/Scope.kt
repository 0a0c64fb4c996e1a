// Stand-in for the script debugger's Scope: one scope of a frame's scope chain and its variables.
package org.jetbrains.debugger

interface Scope {
  val type: ScopeType

  /** Class or function name, if any. */
  val description: String?
    get() = null

  val variablesHost: VariablesHost<*>

  val isGlobal: Boolean
    get() = type == ScopeType.GLOBAL || type == ScopeType.LIBRARY
}
