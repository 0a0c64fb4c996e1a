package com.intellij.httpClient.execution.common

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The body of a response: none, a complete text, an endless text stream, or binary content saved
 * to a file while it downloads.
 */
sealed class CommonClientResponseBody {
  open val fileHint: CommonClientBodyFileHint? get() = null

  /**
   * Length in bytes, or -1 when not known (yet).
   */
  open val length: Int get() = -1

  /**
   * The connection a streamed body still holds, to be closed with the run.
   */
  open val connectionDisposable: Disposable? get() = null

  class Empty : CommonClientResponseBody() {
    override val length: Int get() = 0
  }

  class Text @JvmOverloads constructor(
    val content: String,
    override val fileHint: CommonClientBodyFileHint? = null,
    private val byteLength: Int = content.toByteArray(Charsets.UTF_8).size,
  ) : CommonClientResponseBody() {
    override val length: Int get() = byteLength
  }

  class TextStream @JvmOverloads constructor(
    val content: Flow<Message>,
    override val fileHint: CommonClientBodyFileHint?,
    val clientMessagesStream: ClientMessagesStream? = null,
  ) : CommonClientResponseBody() {
    override var connectionDisposable: Disposable? = null
      private set

    /**
     * The connection behind the stream, closed by [closeConnection].
     */
    fun withConnectionDisposable(disposable: Disposable): TextStream {
      connectionDisposable = disposable
      return this
    }

    fun closeConnection() {
      connectionDisposable?.let { Disposer.dispose(it) }
      connectionDisposable = null
    }

    sealed class Message {
      sealed class Content : Message() {
        abstract val value: String

        /** Released once this message is shown, so that a reply to it is shown after it. */
        val synchronizer: MessageSynchronizer = MessageSynchronizer()

        class Chunk(override val value: String) : Content()

        /** A whole message, e.g. one WebSocket frame. */
        class Complete(override val value: String) : Content()
      }

      sealed class ConnectionClosed : Message() {
        object End : ConnectionClosed()

        class WithError(val cause: Throwable) : ConnectionClosed() {
          constructor(message: String?) : this(java.io.IOException(message))
        }
      }
    }

    /**
     * Messages the user (or a handler script) sends back over a two-way connection.
     */
    class ClientMessagesStream(val presentableName: String, val stream: MutableSharedFlow<ClientMessage>) {
      class ClientMessage @JvmOverloads constructor(
        val text: String,
        val isFromUser: Boolean = true,
        val replyTo: Message.Content? = null,
        /** A message of the request body that the executor sent itself and only reports. */
        val alreadySent: Boolean = false,
      ) {
        /** The message this one answers, waited for before this one is shown; null when it answers none. */
        val synchronizerWaiter: MessageSynchronizer? get() = replyTo?.synchronizer
      }
    }

    /**
     * Orders a reply after the message it answers: the message is marked processed once shown, and
     * the reply waits for that.
     */
    class MessageSynchronizer {
      private val processed = CountDownLatch(1)

      fun markMessageToAnswerProcessed() {
        processed.countDown()
      }

      /** False when the message was not processed within the timeout. */
      fun waitMessageToAnswerProcessing(timeout: Duration): Boolean =
        processed.await(timeout.toMillis(), TimeUnit.MILLISECONDS)
    }
  }

  class Binary(
    val contentDescriptor: ContentDescriptor,
    override val fileHint: CommonClientBodyFileHint? = null,
  ) : CommonClientResponseBody() {

    class ContentDescriptor(
      val content: Deferred<Content>,
      val downloadingStatus: MutableStateFlow<DownloadingStatus>,
    )

    interface Content {
      val size: Int
      val fileWithContent: VirtualFile
      val downloadingTime: Long

      suspend fun writeToFile(virtualFile: VirtualFile)
    }

    sealed class DownloadingStatus {
      abstract val bytesDownloaded: Int

      abstract operator fun plus(bytes: Int): DownloadingStatus

      abstract fun finish(): Final

      data class InProgress(override val bytesDownloaded: Int) : DownloadingStatus() {
        override fun plus(bytes: Int): DownloadingStatus = InProgress(bytesDownloaded + bytes)
        override fun finish(): Final = Final(bytesDownloaded)
      }

      data class Final(override val bytesDownloaded: Int) : DownloadingStatus() {
        override fun plus(bytes: Int): DownloadingStatus = this
        override fun finish(): Final = this
      }
    }
  }
}
