// Stand-in for the DevTools protocol client's WipVm: a Chromium or Node VM reached over the DevTools protocol.
package org.jetbrains.wip

import org.jetbrains.debugger.Vm

interface WipVm : Vm {
  val workerManager: WipWorkerManager

  val commandProcessor: WipCommandProcessor

  /** The CSS domain of the page. */
  val cssManager: org.jetbrains.wip.org.jetbrains.wip.WipCssManager
}
