// Stand-in for the host's coroutine scopes: each service gets a scope of its own, cancelled when its owner is disposed.
package host

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object Scopes {
  @JvmStatic
  fun newScope(owner: Class<*>): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName(owner.name))

  @JvmStatic
  fun cancel(scope: CoroutineScope) = scope.cancel()
}
