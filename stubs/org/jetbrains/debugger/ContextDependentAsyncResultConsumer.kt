// Stand-in for the script debugger's ContextDependentAsyncResultConsumer: handles a result only while the VM is still in the pause it came from.
package org.jetbrains.debugger

import java.util.function.Consumer

abstract class ContextDependentAsyncResultConsumer<T>(private val context: SuspendContext<*>) : Consumer<T> {
  final override fun accept(result: T) {
    val vm = context.vm
    if (vm.attachStateManager.isAttached && !vm.suspendContextManager.isContextObsolete) {
      accept(result, vm)
    }
  }

  protected abstract fun accept(result: T, vm: Vm)
}
