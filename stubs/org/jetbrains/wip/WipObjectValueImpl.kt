// Stand-in for the DevTools protocol client's object value: an object of a paused Chromium or Node VM whose own properties Runtime.getProperties reads.
package org.jetbrains.wip

import com.google.gson.JsonObject
import com.intellij.util.ThreeState
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariablesHost
import org.jetbrains.debugger.values.IndexedVariablesConsumer
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

/** [valueString] is the VM's description of the object (an error's is its message). */
class WipObjectValueImpl(vm: NodeWipVmImpl, override val type: ValueType, override val className: String?, override val valueString: String?,
                         val objectId: String) : ObjectValue {
  override val variablesHost: VariablesHost<NodeWipVmImpl> = object : VariablesHost<NodeWipVmImpl>(vm) {
    override fun load(): Promise<List<Variable>> = readProperties(vm, objectId)
  }

  override val properties: Promise<List<Variable>>
    get() = variablesHost.get()

  /**
   * This is always YES in this stub, even for an object that has no own properties.
   */
  override fun hasProperties(): ThreeState = ThreeState.YES

  override fun getProperties(names: List<String>, evaluateContext: EvaluateContext, obsolescent: Obsolescent): Promise<List<Variable>> =
    properties.then { variables -> variables.filter { it.name in names } }

  /**
   * The bucketThreshold and componentType arguments are ignored in this stub. Every own property
   * is read first, then all those named by an index in from until to go to the consumer in one
   * call.
   */
  override fun getIndexedProperties(from: Int, to: Int, bucketThreshold: Int, consumer: IndexedVariablesConsumer, componentType: ValueType?): Promise<*> =
    properties.then { variables -> consumer.consumeVariables(variables.filter { it.name.toIntOrNull()?.let { index -> index in from until to } == true }) }

  override fun toString(): String = "$className $objectId"

  companion object {
    /** The value a protocol RemoteObject describes. */
    @JvmStatic
    fun toValue(vm: NodeWipVmImpl, remote: JsonObject): Value {
      val subtype = remote["subtype"]?.asString
      val description = remote["description"]?.asString
      return when (remote["type"].asString) {
        "undefined" -> PrimitiveValue.UNDEFINED
        "boolean" -> PrimitiveValue.bool(remote["value"].asString)
        "number" -> PrimitiveValue(ValueType.NUMBER, description ?: remote["value"].asString)
        "string" -> PrimitiveValue(ValueType.STRING, remote["value"].asString)
        "bigint" -> PrimitiveValue(ValueType.BIGINT, description ?: remote["unserializableValue"].asString)
        "symbol" -> PrimitiveValue(ValueType.SYMBOL, description.orEmpty())
        else -> if (subtype == "null") PrimitiveValue.NULL else {
          val type = when {
            remote["type"].asString == "function" -> ValueType.FUNCTION
            subtype == "array" -> ValueType.ARRAY
            subtype == "node" -> ValueType.NODE
            else -> ValueType.OBJECT
          }
          WipObjectValueImpl(vm, type, remote["className"]?.asString, description, remote["objectId"].asString)
        }
      }
    }

    /** The own properties of the object (with values), read by Runtime.getProperties. */
    @JvmStatic
    fun readProperties(vm: NodeWipVmImpl, objectId: String): Promise<List<Variable>> {
      val params = JsonObject()
      params.addProperty("objectId", objectId)
      params.addProperty("ownProperties", true)
      return vm.send("Runtime.getProperties", params).then { result ->
        result.getAsJsonArray("result").map { it.asJsonObject }.filter { it.has("value") }.map {
          VariableImpl(it["name"].asString, toValue(vm, it.getAsJsonObject("value")))
        }
      }
    }
  }
}
