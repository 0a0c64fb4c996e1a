package com.intellij.ssh

/**
 * Base of the errors that SSH sessions, channels, tunnels and SFTP report to their callers.
 */
open class SshException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause)

/**
 * The connection to the server failed or broke: socket, key exchange or protocol errors.
 */
open class SshTransportException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : SshException(message, cause)

/**
 * The server refused every offered authentication method, or the user cancelled a prompt.
 */
class AuthFailSshTransportException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : SshTransportException(message, cause)

/**
 * The server refused to open a new channel on a session that is still alive.
 */
class ChannelSshTransportException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : SshTransportException(message, cause)

/**
 * An SFTP request failed; [statusCode] is the SFTP status code, or -1 for errors that carry none.
 */
class SftpChannelException private constructor(val statusCode: Int, message: String?, cause: Throwable?) : SshException(message, cause) {
  companion object {
    @JvmStatic
    fun create(statusCode: Int, message: String?, cause: Throwable?): SftpChannelException = SftpChannelException(statusCode, message, cause)
  }
}

class SshTunnelAlreadyRegisteredException(message: String?) : SshException(message)

class SshTunnelCreationException(message: String?, cause: Throwable?) : SshException(message, cause)
