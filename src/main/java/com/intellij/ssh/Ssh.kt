package com.intellij.ssh

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Key
import net.schmizz.sshj.connection.channel.OpenFailException
import net.schmizz.sshj.userauth.UserAuthException
import java.io.IOException
import java.nio.file.Path
import java.nio.file.Paths

object Ssh {
  private val LOG = logger<Ssh>()

  /**
   * Set to true on a command line whose arguments are already quoted for the remote shell.
   */
  @JvmField
  val DO_NOT_ESCAPE_CMD_ARGS: Key<Boolean> = Key.create("ssh.do.not.escape.cmd.args")

  @JvmStatic
  fun getHomeSshDirectory(): Path = Paths.get(System.getProperty("user.home"), ".ssh")

  /**
   * Runs a blocking call to the SSH library and turns its errors into [SshException]s: a refused authentication into
   * [AuthFailSshTransportException], a refused channel into [ChannelSshTransportException], other I/O errors into
   * [SshTransportException]. [SshException]s and unchecked exceptions pass unchanged.
   */
  @JvmStatic
  fun <T> wrapBlockingSshCall(block: () -> T): T {
    try {
      return block()
    }
    catch (e: SshException) {
      throw e
    }
    catch (e: UserAuthException) {
      throw AuthFailSshTransportException(e.message, e)
    }
    catch (e: OpenFailException) {
      throw ChannelSshTransportException(e.message, e)
    }
    catch (e: IOException) {
      throw SshTransportException(e.message, e)
    }
  }

  /**
   * Same as [wrapBlockingSshCall]; [message] names the call in the log.
   */
  @JvmStatic
  fun <T> wrapBlockingSshCall(message: String, block: () -> T): T {
    LOG.debug(message)
    return wrapBlockingSshCall(block)
  }
}
