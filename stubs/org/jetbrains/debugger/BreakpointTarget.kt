// Stand-in for the script debugger's BreakpointTarget: where a VM breakpoint is set (a script id, a URL or a URL pattern).
package org.jetbrains.debugger

abstract class BreakpointTarget {
  abstract fun <R> accept(visitor: Visitor<R>): R?

  interface Visitor<R> {
    fun visitScriptName(target: ScriptName): R?

    fun visitScript(target: ScriptId): R?
  }

  class ScriptId(val id: String) : BreakpointTarget() {
    override fun <R> accept(visitor: Visitor<R>): R? = visitor.visitScript(this)

    override fun equals(other: Any?): Boolean = other is ScriptId && id == other.id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = id
  }

  class ScriptName(val name: String) : BreakpointTarget() {
    override fun <R> accept(visitor: Visitor<R>): R? = visitor.visitScriptName(this)

    override fun equals(other: Any?): Boolean = other is ScriptName && name == other.name

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = name
  }
}
