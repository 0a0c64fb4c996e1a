// Stand-in for the script debugger's ObjectValueBase: an object value whose properties its variables host loads.
package org.jetbrains.debugger.values

import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariablesHost

abstract class ObjectValueBase<VALUE_LOADER>(override val type: ValueType) : ObjectValue {
  protected abstract val childrenManager: VariablesHost<VALUE_LOADER>

  override val properties: Promise<List<Variable>>
    get() = childrenManager.get()

  override val variablesHost: VariablesHost<VALUE_LOADER>
    get() = childrenManager

  override val valueString: String?
    get() = null

  override val className: String?
    get() = null

  /** The named properties among the loaded ones. */
  override fun getProperties(names: List<String>, evaluateContext: EvaluateContext, obsolescent: Obsolescent): Promise<List<Variable>> =
    properties.then { variables -> variables.filter { it.name in names } }

  override fun getIndexedProperties(from: Int, to: Int, bucketThreshold: Int, consumer: IndexedVariablesConsumer, componentType: ValueType?): Promise<*> =
    resolvedPromise()
}
