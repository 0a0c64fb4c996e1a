// Stand-in for the DevTools protocol client's WipRemoteVmConnection: connects to a Chromium or Node inspector port over its websocket.
package org.jetbrains.wip

import com.google.gson.JsonParser
import com.intellij.util.io.socketConnection.ConnectionStatus
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.connection.RemoteVmConnection
import java.lang.reflect.Proxy
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage
import kotlin.concurrent.thread

class WipRemoteVmConnection : RemoteVmConnection<WipVm>() {
  // HTTP/1.1: the inspector takes an upgrade header as a websocket request
  private val client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()

  /** Tells every debug listener added to the connection. */
  private val debugListener = Proxy.newProxyInstance(DebugEventListener::class.java.classLoader, arrayOf(DebugEventListener::class.java)) { _, method, args ->
    if (method.declaringClass == Any::class.java) method.invoke(this, *(args ?: emptyArray())) else {
      for (listener in debugEventListeners) method.invoke(listener, *(args ?: emptyArray()))
      null
    }
  } as DebugEventListener

  /**
   * Asks the inspector at the address for its targets (retrying while the port is not open yet), opens the first target's
   * websocket, enables the runtime and debugger domains, tells the state listeners CONNECTED (they set breakpoints)
   * and then lets a VM that waits for the debugger run.
   */
  fun open(address: InetSocketAddress, timeoutMillis: Long = 10000): Promise<WipVm> {
    this.address = address
    setState(ConnectionStatus.WAITING_FOR_CONNECTION)
    val result = AsyncPromise<WipVm>()
    thread(name = "WIP connection to $address", isDaemon = true) {
      try {
        val webSocketUrl = findWebSocketUrl(address, System.currentTimeMillis() + timeoutMillis)
        val vm = NodeWipVmImpl(debugListener, this::closed)
        val webSocket = client.newWebSocketBuilder().buildAsync(URI.create(webSocketUrl), MessageListener(vm)).join()
        vm.webSocket = webSocket
        this.vm = vm
        vm.send("Runtime.enable").blockingGet(timeoutMillis.toInt())
        vm.send("Debugger.enable").blockingGet(timeoutMillis.toInt())
        setState(ConnectionStatus.CONNECTED)
        vm.send("Runtime.runIfWaitingForDebugger")
        result.setResult(vm)
      }
      catch (e: Throwable) {
        setState(ConnectionStatus.CONNECTION_FAILED, "Cannot connect to $address: ${e.message}")
        result.setError(e)
      }
    }
    return result
  }

  private fun findWebSocketUrl(address: InetSocketAddress, deadline: Long): String {
    val request = HttpRequest.newBuilder(URI.create("http://${address.hostString}:${address.port}/json/list")).build()
    while (true) {
      try {
        val targets = JsonParser.parseString(client.send(request, HttpResponse.BodyHandlers.ofString()).body()).asJsonArray
        if (targets.size() > 0) return targets[0].asJsonObject["webSocketDebuggerUrl"].asString
      }
      catch (e: ConnectException) {
        if (System.currentTimeMillis() > deadline) throw e
      }
      if (System.currentTimeMillis() > deadline) throw IllegalStateException("no debug target")
      Thread.sleep(100)
    }
  }

  private fun closed() {
    if (state.status == ConnectionStatus.CONNECTED) setState(ConnectionStatus.DISCONNECTED)
  }

  override fun detachAndClose(): Promise<*> {
    val result = super.detachAndClose()
    (vm as? NodeWipVmImpl)?.webSocket?.sendClose(WebSocket.NORMAL_CLOSURE, "")
    return result
  }

  /** Joins the text frames of each message and hands the message to the VM. */
  private class MessageListener(private val vm: NodeWipVmImpl) : WebSocket.Listener {
    private val text = StringBuilder()

    override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
      text.append(data)
      if (last) {
        val message = text.toString()
        text.setLength(0)
        vm.messageReceived(JsonParser.parseString(message).asJsonObject)
      }
      webSocket.request(1)
      return null
    }

    override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String?): CompletionStage<*>? {
      vm.closed()
      return null
    }

    override fun onError(webSocket: WebSocket, error: Throwable) {
      vm.closed()
    }
  }
}
