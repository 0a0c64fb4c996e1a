package com.intellij.javascript.debugger

import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.debugger.Vm
import java.util.function.Supplier

/**
 * The properties of the VM's global object, for the debugger console's completion.
 */
class GlobalVariablesHolder(vmSupplier: Supplier<Vm?>) : VariablesHolder() {
  override val variablesLoader: AsyncValueLoader<Boolean> = GlobalVariablesHolderVariablesLoader(vmSupplier, this)
}
