/*
 * Handles each connection the SSH server forwards from a remote port. It names the current thread
 * after the local, remote and originator endpoints, then passes singleTunnelBroker two factories:
 * one opens a TCP socket to the local address, the other confirms the forwarded channel.
 */
package com.intellij.ssh.impl.sshj.tunnels

import com.intellij.ssh.impl.sshj.SSHJ_LOG
import net.schmizz.sshj.connection.channel.Channel
import net.schmizz.sshj.connection.channel.forwarded.ConnectListener
import net.schmizz.sshj.connection.channel.forwarded.RemotePortForwarder
import net.schmizz.sshj.transport.Transport
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

// For every connection arriving through the remote forward, connects to the local address and bridges it with the channel
internal class ConnectListenerForRemoteTunnels(
  private val sshjTransport: Transport,
  private val addr: InetSocketAddress,
  @Volatile var forward: RemotePortForwarder.Forward
)
  : ConnectListener {
  @Throws(IOException::class)
  override fun gotConnect(channel: Channel.Forwarded) {
    // forward is read here, so the label shows whichever Forward was last assigned to the volatile
    // field.
    val threadName =
      "SSHJ remote tunnel: Local server ${addr.address}:${addr.port} <== Remote server: ${forward.address}:${forward.port} <== Remote client: ${channel.originatorIP}:${channel.originatorPort}"
    SSHJ_LOG.debug("Got connection: $threadName")
    // The new name stays on the thread after this method returns.
    Thread.currentThread().name = threadName
    // The socket's 20,000 ms read timeout is set before connecting. confirm() runs only inside
    // channelFactory, so the channel is confirmed when singleTunnelBroker invokes that factory.
    singleTunnelBroker(
      threadName = threadName, sshjTransport = this.sshjTransport,
      socketFactory = { Socket().also { sock -> sock.soTimeout = 20_000; sock.connect(this.addr) } },
      channelFactory = { channel.apply { channel.confirm() } },
    )
  }
}
