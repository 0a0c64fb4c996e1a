/*
 * Loads the local variables of the current call frame into completion data: a map from variable
 * name to PSI type name, and lookup elements with value icons. A load is cancelled when there is
 * no call frame or no local scope. Otherwise it resolves to true once the variables arrive,
 * whether or not the tables were rebuilt.
 */
package com.intellij.javascript.debugger

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.javascript.debugger.console.getLocalScope
import com.intellij.openapi.application.runReadAction
import java.util.function.Supplier
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.VariableView

class LocalVariablesHolder(vmSupplier: Supplier<Vm?>) : VariablesHolder() {
  /**
   * Read once at the start of each load, so a change only affects the next load.
   */
  @Volatile var callFrame: CallFrame? = null

  override val variablesLoader = object : AsyncValueLoader<Boolean>() {
    override fun load(promise: AsyncPromise<Boolean>): Promise<Boolean> {
      val currentCallFrame = callFrame
      if (currentCallFrame == null) {
        promise.cancel()
        return promise
      }

      val scope = getLocalScope(currentCallFrame)
      if (scope == null) {
        promise.cancel()
        return promise
      }

      return scope.variablesHost.get().then { variables ->
        if (vmSupplier.get() != null && !variables.isEmpty()) {
          runReadAction {
            // Both tables are cleared first, so they hold only this frame's variables.
            nameToPsiTypeName.clear()
            lookupElements.clear()
            lookupElements.ensureCapacity(variables.size)
            for (variable in variables) {
              val name = variable.name
              val psiTypeName = backendTypeNameToPsiTypeName(variable.value)
              // Variables without a PSI type name get no type entry, but still get a lookup element.
              if (psiTypeName != null) {
                nameToPsiTypeName.put(name, psiTypeName)
              }
              var lookupItem = LookupElementBuilder.create(name)
              variable.value?.let {
                lookupItem = lookupItem.withIcon(VariableView.getIcon(it))
              }
              lookupElements.add(lookupItem)
            }
          }
        }
        true
      }
    }
  }
}
