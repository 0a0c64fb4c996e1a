// Stand-in for the DevTools protocol client's command processor: sends a request to the VM and reads its result.
package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.wip.protocol.WipRequest

interface WipCommandProcessor {
  /** The promise of the request's result, rejected with the protocol's error message. */
  fun <RESULT> send(request: WipRequest<RESULT>): Promise<RESULT>
}
