// Stand-in for the script debugger's MemberFilter: which variables show and how raw names map to source names.
package org.jetbrains.debugger

interface MemberFilter {
  fun isMemberVisible(variable: Variable): Boolean = variable.isReadable

  fun rawNameToSource(variable: Variable): String = variable.name

  fun sourceNameToRaw(name: String): String? = null

  fun hasNameMappings(): Boolean = false

  val additionalVariables: Collection<Variable>
    get() = emptyList()
}
