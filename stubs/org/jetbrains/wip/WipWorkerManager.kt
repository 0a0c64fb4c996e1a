// Stand-in for the DevTools protocol client's WipWorkerManager: the worker VMs of a page.
package org.jetbrains.wip

import org.jetbrains.debugger.Vm

interface WipWorkerManager {
  val workerList: List<Vm>
}
