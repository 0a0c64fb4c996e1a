// Stand-in for the DevTools protocol client's WipVm: a Chromium or Node VM reached over the DevTools protocol.
package org.jetbrains.wip

import org.jetbrains.debugger.Vm

interface WipVm : Vm {
  val workerManager: WipWorkerManager
}
