package com.intellij.javascript.debugger

import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl

/**
 * The member filter of a frame: hides the variables declared after the paused position, shows the value the last stepped-out
 * function returned and the collected expressions of the line as additional variables, and maps the generated names of a
 * source-mapped script to their source names.
 */
internal class MyMemberFilter(private val declaredAfter: Set<String>,
                              private val expressions: Collection<Variable>,
                              private val rawNameToSource: Map<String, String>,
                              private val debugProcess: JavaScriptDebugProcess<*>) : MemberFilter {
  override fun isMemberVisible(variable: Variable): Boolean = variable.isReadable && variable.name !in declaredAfter

  override fun rawNameToSource(variable: Variable): String = rawNameToSource[variable.name] ?: variable.name

  override fun sourceNameToRaw(name: String): String? = rawNameToSource.entries.firstOrNull { it.value == name }?.key

  override fun hasNameMappings(): Boolean = rawNameToSource.isNotEmpty()

  override val additionalVariables: Collection<Variable>
    get() {
      val returnValue = debugProcess.lastReturnValue ?: return expressions
      return listOf(VariableImpl(JSDebuggerBundle.message("debugger.return.value.name"), returnValue)) + expressions
    }
}
