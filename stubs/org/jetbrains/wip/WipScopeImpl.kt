// Stand-in for the DevTools protocol client's scope: one scope of a paused frame's scope chain, its variables read by Runtime.getProperties.
package org.jetbrains.wip

import com.google.gson.JsonObject
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeType
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariablesHost

class WipScopeImpl(vm: NodeWipVmImpl, scope: JsonObject) : Scope {
  override val type: ScopeType = when (scope["type"].asString) {
    "global" -> ScopeType.GLOBAL
    "local" -> ScopeType.LOCAL
    "with" -> ScopeType.WITH
    "closure" -> ScopeType.CLOSURE
    "catch" -> ScopeType.CATCH
    "block" -> ScopeType.BLOCK
    "script" -> ScopeType.SCRIPT
    else -> ScopeType.UNKNOWN
  }

  override val description: String? = scope["name"]?.asString

  private val objectId: String = scope.getAsJsonObject("object")["objectId"].asString

  override val variablesHost: VariablesHost<NodeWipVmImpl> = object : VariablesHost<NodeWipVmImpl>(vm) {
    override fun load(): Promise<List<Variable>> = WipObjectValueImpl.readProperties(vm, objectId)
  }

  override fun toString(): String = "$type $objectId"
}
