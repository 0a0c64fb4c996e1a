/*
 * Shows an editing dialog for one Docker port binding, built on FragmentedDialog.Default around
 * the given DockerPortBindingImpl, with a --publish command-line row and a protocol tag group
 * configured by closure objects. The companion's checks validate port text, then pass the host and
 * port to a SocketValidator, which probes the local machine by binding and connecting a socket.
 * Each dialog keeps one SocketValidator, whose socket field is replaced on every validate call.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.text.nullize
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import org.jetbrains.annotations.Nls

class DockerPortBindingDialog(settings: DockerPortBindingImpl, @Nls private val okButton: String? = null) {
  internal val mySocketChecker = SocketValidator()

  private val myDialog: FragmentedDialog.Default<DockerPortBindingImpl>

  init {
    myDialog = FragmentedDialog.Default(null,
                                        DockerBundle.message("configurable.DockerPortBindingConfigurable.display.name"),
                                        settings,
                                        popupTitle = DockerBundle.message("DockerPortBindingDialog.ports.binding.options"),
                                        okButtonText = okButton,
                                        setup = {
                                          commandLine("--publish", DockerPortBindingDialogMyDialogClosure1x1(this@DockerPortBindingDialog))

                                          tagsGroup(DockerBundle.message("DockerPortBindingDialog.protocol.group.name"),
                                                    DockerPortBindingDialogMyDialogClosure1x2
                                          )
                    })
  }

  /**
   * Returns the wrapped dialog's result unchanged; showAndGet below counts any non-null result as
   * confirmed.
   */
  fun showAndGetResult(): DockerPortBindingImpl? {
    return myDialog.showAndGet()
  }

  fun showAndGet(): Boolean = myDialog.showAndGet() != null

  internal class SocketValidator {
    private lateinit var mySocket: Socket

    /**
     * Returns an error only when the bind reports the port as already in use; every other outcome,
     * failures included, yields null. After a successful bind, the socket connects to that same
     * address with a 2000 ms timeout, and the finally block closes the socket on every path.
     */
    fun validate(host: String, port: Int): ValidationInfo? {
      // Closes the socket left by an earlier call, ignoring any failure to close it.
      runCatching { if (::mySocket.isInitialized) mySocket.close() }
      mySocket = Socket()
      try {
        val address = InetSocketAddress(host, port)
        try {
          // A failed local bind means the port is already taken on this host
          mySocket.bind(address)
        }
        catch (ex: IOException) {
          // The JDK's "Address already in use" message (older JDKs add " (Bind failed)") counts as a
          // taken port; any other bind failure is logged and reported as valid.
          if (ex.message?.startsWith("Address already in use") == true) {
            return ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.port.already.allocated", host, port))
          }
          logger<SocketValidator>().warn(ex)
          return null
        }
        mySocket.connect(address, 2000)
      }
      catch (ex: IOException) {
        // This connect failure and all others both return null; they differ only in whether a
        // warning is logged.
        if (ex.message == "Invalid argument (connect failed)") {
          return null
        }
        logger<SocketValidator>().warn(ex)
        return null
      }
      finally {
        runCatching { mySocket.close() }
      }
      return null
    }
  }

  companion object {
    private const val DEFAULT_HOST_IP = "0.0.0.0"

    @NlsSafe
    private const val TCP = "tcp"

    @NlsSafe
    private const val UDP = "udp"

    internal fun isValidIp(ip: String): Boolean {
      //language=RegExp
      return Regex("""^((0|1\d?\d?|2[0-4]?\d?|25[0-5]?|[3-9]\d?)\.){3}(0|1\d?\d?|2[0-4]?\d?|25[0-5]?|[3-9]\d?)$""").matches(ip)
    }

    /**
     * Returns null for text that parses to 0..65535; "abc" or an empty string gives the
     * not-valid-port message, and "70000" gives the range message.
     */
    internal fun validatePort(port: @NlsSafe String): ValidationInfo? {
      val integer = port.toIntOrNull()
      return if (integer == null) {
        ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.not.valid.port", port))
      }
      else if (integer !in 0..65535) {
        ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.not.valid.port.range"))
      }
      else {
        null
      }
    }

    internal fun validateHostPort(hostIp: String?, port: @NlsSafe String, validator: SocketValidator): ValidationInfo? {
      var info = validatePort(port)
      if (info != null) return info

      // A null, empty or whitespace-only host falls back to the wildcard address 0.0.0.0.
      val ip = hostIp.nullize(true) ?: DEFAULT_HOST_IP

      // toInt cannot throw here, since validatePort has already accepted this text.
      info = validator.validate(ip, port.toInt())
      return info
    }
  }
}
