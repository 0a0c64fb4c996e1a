/*
 * Loads the properties of the VM's global object into a GlobalVariablesHolder, recording each new
 * name with its PSI type name and a completion lookup element. load evaluates "this" in the VM's
 * global evaluate context and reads the properties of the resulting object. It records them under
 * a read action. The promise fails when there is no VM or no global evaluate context, and resolves
 * to true when "this" is not an object. Remote objects are released once the chain finishes,
 * whether it succeeds or fails.
 */
package com.intellij.javascript.debugger

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.openapi.application.runReadAction
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.values.ObjectValue
import java.util.function.Supplier

class GlobalVariablesHolderVariablesLoader(
  private val vmSupplier: Supplier<Vm?>,
  private val holder: GlobalVariablesHolder
) : AsyncValueLoader<Boolean>() {
  override fun isCancelOnReject(): Boolean = true

  override fun load(promise: AsyncPromise<Boolean>): Promise<Boolean> {
    val vm = vmSupplier.get()
    if (vm == null) {
      promise.setError("vm disconnected")
      return promise
    }

    val globalEvaluateContext = vm.evaluateContext ?: run {
      promise.setError("vm global evaluate unsupported")
      return promise
    }

    // A dedicated value manager scopes the remote handles created here, so the releaseObjects call
    // at the end frees them.
    val evaluateContext = globalEvaluateContext.withValueManager(
      JavaScriptDebuggerConsoleExecuteActionHandler::class.java.simpleName
    )

    return evaluateContext.evaluate("this")
      .thenAsync { result ->
        val value = result.value as? ObjectValue ?: return@thenAsync Promises.resolvedPromise(true)

        value.properties.then { variables ->
          if (vmSupplier.get() != null && variables.isNotEmpty()) {
            runReadAction {
              for (variable in variables) {
                val name = variable.name
                // Variables whose backend type has no PSI type mapping are skipped and never reach
                // the holder.
                val psiTypeName = backendTypeNameToPsiTypeName(variable.value) ?: continue
                // put returns the previous mapping, so a lookup element is added only for a name
                // seen for the first time. A repeated load overwrites the type but does not
                // duplicate lookups.
                if (holder.nameToPsiTypeName.put(name, psiTypeName) == null) {
                  var lookupElementBuilder = LookupElementBuilder.create(name)
                  variable.value?.let { value ->
                    lookupElementBuilder = lookupElementBuilder.withIcon(VariableView.getIcon(value))
                  }
                  holder.lookupElements.add(lookupElementBuilder)
                }
              }
            }
          }

          true
        }
      }
      .onProcessed { evaluateContext.releaseObjects() }
  }
}
