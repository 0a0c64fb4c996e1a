// Stand-in for the script debugger's MultiVmDebugProcess: a debug process over a main VM and its child VMs.
package org.jetbrains.debugger

interface MultiVmDebugProcess {
  val mainVm: Vm?

  val activeOrMainVm: Vm?

  val collectVMs: List<Vm>
    get() = listOfNotNull(mainVm)
}
