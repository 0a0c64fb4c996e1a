/*
 * Checks DockerPortBindingDialog's host-port checks. A port held open by a live loopback socket
 * gets an "already allocated" message, and the same port passes once the socket is closed. Text
 * that is not a number, or is out of range, gets the bundle's messages.
 */
package com.intellij.docker.settings

import com.intellij.docker.i18n.DockerBundle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.ServerSocket

class DockerPortBindingDialogTest {
  @Test
  fun `a host port taken on this machine is refused, the same port passes once freed`() {
    // Port 0 lets the OS pick a free port, so the test never depends on a fixed port being unused.
    val taken = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
    val port = taken.localPort
    taken.use {
      val info = DockerPortBindingDialog.validateHostPort("127.0.0.1", port.toString(), DockerPortBindingDialog.SocketValidator())
      assertEquals("Port $port on 127.0.0.1 is already allocated", info?.message)
    }
    // The use block has closed the socket by now, so the identical call must return null.
    assertNull(DockerPortBindingDialog.validateHostPort("127.0.0.1", port.toString(), DockerPortBindingDialog.SocketValidator()))
  }

  @Test
  fun `a port that is no number or out of range is refused before any socket opens`() {
    assertEquals(DockerBundle.message("DockerPortBindingDialog.validation.not.valid.port", "80a"),
                 DockerPortBindingDialog.validateHostPort(null, "80a", DockerPortBindingDialog.SocketValidator())?.message)
    assertEquals(DockerBundle.message("DockerPortBindingDialog.validation.not.valid.port.range"),
                 DockerPortBindingDialog.validatePort("65536")?.message)
  }
}
