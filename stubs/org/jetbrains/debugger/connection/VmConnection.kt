// Stand-in for the script debugger's VmConnection: the connection to one VM, its state and its debug listeners.
package org.jetbrains.debugger.connection

import com.intellij.openapi.Disposable
import com.intellij.util.io.socketConnection.ConnectionState
import com.intellij.util.io.socketConnection.ConnectionStatus
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Vm
import java.util.concurrent.CopyOnWriteArrayList

abstract class VmConnection<T : Vm> : Disposable {
  @Volatile
  var state: ConnectionState = ConnectionState(ConnectionStatus.NOT_CONNECTED)
    private set

  private val stateListeners = CopyOnWriteArrayList<(ConnectionState) -> Unit>()
  private val debugListeners = CopyOnWriteArrayList<DebugEventListener>()
  private val startHandlers = CopyOnWriteArrayList<(T) -> Unit>()

  @Volatile
  open var vm: T? = null
    protected set

  open val browser: com.intellij.ide.browsers.WebBrowser?
    get() = null

  fun stateChanged(listener: (ConnectionState) -> Unit) {
    stateListeners.add(listener)
  }

  /** Runs [handler] with the VM once the connection is made (at once when it is), in the order they were given. */
  fun executeOnStart(handler: (vm: T) -> Unit) {
    val currentVm = vm
    if (currentVm != null && state.status == ConnectionStatus.CONNECTED) handler(currentVm) else startHandlers.add(handler)
  }

  fun addDebugListener(listener: DebugEventListener) {
    debugListeners.add(listener)
  }

  /** The listeners added so far, as one listener that tells each. */
  protected val debugEventListeners: List<DebugEventListener>
    get() = debugListeners

  fun setState(status: ConnectionStatus, message: String? = null) {
    val newState = ConnectionState(status, message, null)
    if (state.status == newState.status && state.message == newState.message) return
    state = newState
    val currentVm = vm
    if (status == ConnectionStatus.CONNECTED && currentVm != null) {
      for (handler in startHandlers) handler(currentVm)
      startHandlers.clear()
    }
    for (listener in stateListeners) listener(newState)
  }

  open fun detachAndClose(): Promise<*> {
    val currentVm = vm
    val result = currentVm?.attachStateManager?.detach() ?: Promises.resolvedPromise<Any?>()
    setState(ConnectionStatus.DISCONNECTED)
    return result
  }

  override fun dispose() {
    vm = null
  }
}
