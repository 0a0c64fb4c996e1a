// Stand-in for the script debugger's ObjectValue: an object in the VM whose properties load on request.
package org.jetbrains.debugger.values

import com.intellij.util.ThreeState
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariablesHost

interface ObjectValue : Value {
  val className: String?

  val properties: Promise<List<Variable>>

  val variablesHost: VariablesHost<*>

  fun hasProperties(): ThreeState = ThreeState.UNSURE


  fun getProperties(names: List<String>, evaluateContext: EvaluateContext, obsolescent: Obsolescent): Promise<List<Variable>>

  fun getIndexedProperties(from: Int, to: Int, bucketThreshold: Int, consumer: IndexedVariablesConsumer, componentType: ValueType?): Promise<*>
}
