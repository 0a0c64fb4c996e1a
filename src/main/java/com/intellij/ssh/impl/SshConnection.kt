/*
 * Pools SSH sessions to one user, host and port, and opens channels on them, creating a new
 * SSHJ-backed session only when no pooled session can serve the request. openChannel and
 * getSshSession walk the reusable pool while holding serveLock, drop disconnected entries, and
 * then fall back to createSession, which registers the new session in both lists. disposeLock
 * guards allSessions and the disposed flag, so dispose can cancel pending handshakes and
 * disconnect everything even while another thread holds serveLock. Message-bus listeners hear of
 * every request and, after the lock is released, of each newly created session.
 */
package com.intellij.ssh.impl

import com.intellij.execution.process.ProcessIOExecutorService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.ssh.AuthFailSshTransportException
import com.intellij.ssh.ChannelSshTransportException
import com.intellij.ssh.SessionConfig
import com.intellij.ssh.Ssh
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.SshBundle
import com.intellij.ssh.SshConnectionService
import com.intellij.ssh.SshException
import com.intellij.ssh.SshSession
import com.intellij.ssh.SshSessionChannelFactory
import com.intellij.ssh.channels.SshChannel
import com.intellij.ssh.impl.sshj.setUpSessionForSshJ
import com.intellij.ssh.ui.SshConnectionStateListener
import com.intellij.util.ExceptionUtil
import com.intellij.util.containers.ContainerUtil

import java.net.SocketException
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.jvm.JvmOverloads

class SshConnection(val userName: String, val host: String, val port: Int) {
  private val sessions = arrayListOf<SshSessionChannelFactory>() // sessions reused for new channels
  private val allSessions = arrayListOf<SshSession>() // every session created, disconnected on dispose

  /**
   * serveLock serializes pool lookup and session creation, so concurrent callers wait for one
   * another instead of each opening a session; where both locks are held, serveLock is always
   * taken first and disposeLock inside it.
   */
  private val serveLock = ReentrantLock()
  private val disposeLock = ReentrantLock()

  /**
   * The set is backed by a concurrent weak map, so entries are never removed explicitly and go
   * away once an indicator is no longer referenced; dispose cancels whatever is still present.
   */
  private val progressIndicatorOfInstantiatingConnections: MutableSet<ProgressIndicator> = Collections.newSetFromMap(ContainerUtil.createConcurrentWeakMap())

  /**
   * Volatile because assertNotDisposed reads it without disposeLock, for example from the
   * lock-polling loop.
   */
  @Volatile
  private var disposed = false

  @Throws(SshException::class)
  fun <R : SshChannel> openChannel(sessionConfig: SessionConfig, channelCreator: SshSessionChannelFactory.() -> R): R =
    Ssh.wrapBlockingSshCall {
      // Published for every request, before any lock is taken, even when an existing session ends
      // up serving it.
      ApplicationManager.getApplication().getMessageBus().syncPublisher(SshConnectionService.TOPIC).sessionOrChannelRequested(userName, host, port)

      val progressIndicator = sessionConfig.progressIndicator
      val (channel, newSession) = withServeLockInterruptible<Pair<R, SshSessionChannelFactory?>>(progressIndicator) {
        assertNotDisposed()
        val iterator = sessions.iterator()
        while (iterator.hasNext()) {
          val session = iterator.next()
          if (session.isConnected) {
            try {
              return@withServeLockInterruptible Pair(session.openChannel(channelCreator), null)
            }
            catch (e: SshException) {
              // A refused channel leaves the session in the pool, because continue skips the
              // removal below; the next session is tried instead.
              if (e is ChannelSshTransportException) {
                LOG.debug("$session refused to create a new channel")
                continue
              }
              // A failure caused by a SocketException also skips removal; such a session is pruned
              // only once isConnected reports false.
              if (ExceptionUtil.causedBy(e, SocketException::class.java)) {
                LOG.warn("Got error when tried to acquire a channel in session $session. Probably connection was lost.", e)
                continue
              }
              // Any other SshException ends the whole call; the finally in
              // withServeLockInterruptible still releases serveLock.
              throw e
            }
          }
          // Drop sessions that are no longer connected
          iterator.remove()
          disposeLock.withLock {
            allSessions.remove(session)
          }
        }
        LOG.debug("Failed to create SSH channel using existing SSH sessions, creating new SSH session")
        // createSession has already put the session in the pool, so it stays there even if opening
        // this first channel throws.
        val createdSession = createSession(sessionConfig)
        Pair(createdSession.openChannel(channelCreator), createdSession)
      }
      newSession?.let {
        ApplicationManager.getApplication().getMessageBus().syncPublisher(SshConnectionStateListener.AUTH_TOPIC).connectionCreated(it)
      }
      channel
    }

  @Throws(SshException::class)
  fun connect(sessionConfig: SessionConfig): SshSession = getSshSession(sessionConfig)

  @Throws(SshException::class)
  fun getSshSession(sessionConfig: SessionConfig): SshSession = Ssh.wrapBlockingSshCall {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(SshConnectionService.TOPIC).sessionOrChannelRequested(userName, host, port)

    val progressIndicator = sessionConfig.progressIndicator
    // Unlike openChannel, the first connected session is returned as is, without probing whether
    // it can still open channels.
    val (session, justCreated) = withServeLockInterruptible(progressIndicator) {
      val iterator = sessions.iterator()
      while (iterator.hasNext()) {
        val existing = iterator.next()
        if (existing.isConnected) {
          return@withServeLockInterruptible existing to false
        }
        // Drop sessions that are no longer connected
        iterator.remove()
        disposeLock.withLock {
          allSessions.remove(existing)
        }
      }
      LOG.debug("No opened sessions to $userName@$host:$port found")
      createSession(sessionConfig) to true
    }
    if (justCreated) { // Not fire if found any existing
      ApplicationManager.getApplication().getMessageBus().syncPublisher(SshConnectionStateListener.AUTH_TOPIC).connectionCreated(session)
    }
    session
  }

  /**
   * Returns false only on AuthFailSshTransportException; any other failure propagates. The probe
   * session skips createSession, so it joins the pool only through addToThePool.
   */
  @JvmOverloads
  @Throws(SshException::class)
  fun checkCanAuthenticate(sessionConfig: SessionConfig, addToPool: Boolean = false): Boolean = Ssh.wrapBlockingSshCall {
    // Keeps the session only if the pool is empty, otherwise disconnects it
    fun addToThePool(session: SshSessionChannelFactory) {
      // The keep-or-drop decision is made under serveLock, but the disconnect itself runs on the
      // IO executor so that this thread is not blocked.
      val disconnect = serveLock.withLock {
        if (sessions.isEmpty()) {
          sessions.add(session)
          false
        }
        else {
          true
        }
      }
      if (disconnect) {
        ProcessIOExecutorService.INSTANCE.execute {
          try {
            session.disconnect()
          }
          catch (err: Throwable) {
            LOG.info("Error on disconnection while checked if can authenticate. Unlikely it's sufficient.", err)
          }
        }
      }
      else {
        ApplicationManager.getApplication().getMessageBus().syncPublisher(SshConnectionStateListener.AUTH_TOPIC).connectionCreated(session)
      }
    }

    LOG.debug("Checking that can authenticate $userName@$host:$port")
    when (sessionConfig.sshBackendLibrary) {
      SshBackendLibrary.SSHJ -> {
        val session = try {
          createSshSessionForSshj(sessionConfig)
        }
        catch (e: AuthFailSshTransportException) {
          null
        }
        if (session != null) {
          if (addToPool) {
            // tryLock avoids waiting behind a thread that is creating a session; on contention the
            // pooling moves to the executor. Inside the lock, addToThePool's withLock re-enters
            // the ReentrantLock this thread already holds.
            if (serveLock.tryLock()) {
              try {
                addToThePool(session)
              }
              finally {
                serveLock.unlock()
              }
            }
            else {
              ProcessIOExecutorService.INSTANCE.execute {
                addToThePool(session)
              }
            }
          }
          else {
            // Removed from allSessions first, so a later dispose will not disconnect it a second
            // time.
            disposeLock.withLock {
              allSessions.remove(session)
            }
            try {
              session.disconnect()
            }
            catch (err: Throwable) {
              LOG.info("Error on disconnection while checked if can authenticate. Unlikely it's sufficient.", err)
            }
          }
          true
        } else false
      }
    }
  }

  @Throws(SshException::class)
  private fun createSession(sessionConfig: SessionConfig): SshSessionChannelFactory = Ssh.wrapBlockingSshCall {
    LOG.debug("Establishing new SSH session to $userName@$host:$port")

    when (sessionConfig.sshBackendLibrary) {
      SshBackendLibrary.SSHJ -> {
        createSshSessionForSshj(sessionConfig).also {
          LOG.debug("SSH session @${Integer.toHexString(it.hashCode())} established to $userName@$host:$port")
          // If dispose ran after the session was registered in allSessions, dispose has already
          // disconnected it, and this check throws instead of pooling it.
          disposeLock.withLock {
            assertNotDisposed()
            sessions.add(it)
          }
        }
      }
    }
  }

  private fun createSshSessionForSshj(sessionConfig: SessionConfig): SshSessionChannelFactory {
    // The message is built from connectionConfig rather than from this object's userName and host.
    val message = SshBundle.message("ssh.connecting.to.background.task.title", sessionConfig.connectionConfig.user, sessionConfig.connectionConfig.host)
    return Ssh.wrapBlockingSshCall(message) {
      doSshjSshConnection(sessionConfig)
    }
  }

  private fun doSshjSshConnection(sessionConfig: SessionConfig): SshSessionChannelFactory {
    // Registering the indicator before setup lets dispose cancel a handshake that is still in
    // progress; without an indicator, an EmptyProgressIndicator is used so there is still
    // something to cancel.
    val indicator = sessionConfig.progressIndicator ?: EmptyProgressIndicator()
    val progressIndicator = SshConnectionDoSshjSshConnectionProgressIndicatorClosure(indicator)
    progressIndicatorOfInstantiatingConnections.add(progressIndicator)

    val sshSession = setUpSessionForSshJ(sessionConfig, progressIndicator)

    disposeLock.withLock {
      // dispose ran during setup and has already cleared allSessions, so the fresh session is
      // disconnected here, and assertNotDisposed then throws.
      if (disposed) {
        sshSession.disconnect()
      }
      assertNotDisposed()
      allSessions.add(sshSession)
    }

    return sshSession
  }

  /**
   * Runs only once, because later calls see disposed. Indicators are copied before cancelling
   * because the set is concurrent, and the sessions list is not cleared.
   */
  fun dispose() {
    disposeLock.withLock {
      if (!disposed) {
        disposed = true
        LOG.debug("Disconnecting SSH sessions to $userName@$host:$port")
        for (progressIndicator in progressIndicatorOfInstantiatingConnections.toList()) {
          progressIndicator.cancel()
        }
        allSessions.forEach(SshSession::disconnect)
        allSessions.clear()
      }
    }
  }

  /**
   * Returns the pool list itself rather than a copy, so callers see later additions and removals.
   */
  fun getSessions(): List<SshSession> = sessions

  private fun assertNotDisposed() {
    if (disposed) {
      throw IllegalStateException("SSH connection to $userName@$host:$port disposed")
    }
  }

  // Polls the lock so that disposal and cancellation are noticed while waiting
  private inline fun <T> withServeLockInterruptible(progressIndicator: ProgressIndicator?, handler: () -> T): T {
    // Each 500 ms timeout rechecks disposal and cancellation, and either one throws. Because the
    // function is inline, return@withServeLockInterruptible in a caller leaves only the handler
    // lambda.
    while (!serveLock.tryLock(500, TimeUnit.MILLISECONDS)) {
      assertNotDisposed()
      progressIndicator?.checkCanceled()
    }
    return try {
      handler()
    }
    finally {
      serveLock.unlock()
    }
  }

  companion object {
    private val LOG = logger<SshConnection>()
  }
}
