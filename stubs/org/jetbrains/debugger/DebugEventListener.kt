// Stand-in for the script debugger's DebugEventListener: told of a VM's pauses, resumes and scripts.
package org.jetbrains.debugger

import java.util.EventListener

interface DebugEventListener : EventListener {
  fun suspended(context: SuspendContext<*>) {
  }

  fun resumed(vm: Vm) {
  }

  fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {
  }

  fun scriptRemoved(script: Script) {
  }

  fun scriptContentChanged(newScript: Script) {
  }

  fun scriptsCleared() {
  }

  fun navigated(newUrl: String) {
  }

  fun errorOccurred(errorMessage: String) {
  }

  fun childVmAdded(childVm: Vm) {
  }
}
