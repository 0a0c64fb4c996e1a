/*
 * Turns the messages of a streaming request body into a sequence that the client sends one at a
 * time, where some messages must wait for a server reply. A ClientMessagesIterable supplies the
 * iterator, and startStreaming wraps it so that each raw part becomes a MessagePart whose text has
 * its variables filled in when it is read. The caller reports each server message through
 * consumeServerMessage, which lets a waiting part be released. Instances are built through the two
 * companion factories.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestBody
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.containers.PeekableIteratorWrapper
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class HttpRequestBidiStreamingMessages private constructor(
  private val parts: ClientMessagesIterable,
  private val project: Project,
  private val substitutor: HttpRequestVariableSubstitutor,
) {

  fun startStreaming(): ClientMessagesIterator<MessagePart> {
    return object : ClientMessagesIterator<MessagePart> {
      /**
       * Taken once per startStreaming call, and every member of the wrapper delegates to it.
       */
      private val iterator = parts.iterator()

      override fun consumeServerMessage(message: String?) {
        iterator.consumeServerMessage(message)
      }

      override fun hasNext(): Boolean {
        return iterator.hasNext()
      }

      override fun next(): MessagePart {
        return MessagePart(iterator.next())
      }
    }
  }

  fun interface ClientMessagesIterable : Iterable<RawMessagePart> {
    override fun iterator(): ClientMessagesIterator<RawMessagePart>
  }

  interface ClientMessagesIterator<T : Any> : Iterator<T> {
    fun consumeServerMessage(message: String?)
  }

  enum class PartType {
    Immediate,
    WaitForServer,
  }

  class RawMessagePart(
    val sourceText: String,
    val type: PartType,
    internal val offset: Int? = null,
  )

  inner class MessagePart(private val rawMessagePart: RawMessagePart) {
    /**
     * Not cached: every read repeats variable substitution under a read action. The offset, when
     * present, ties the substitution to the message's position in the file.
     */
    val text: String
      get() = runReadAction {
        HttpRequestPsiConverter.fillVariables(
          rawMessagePart.sourceText,
          substitutor,
          project,
          rawMessagePart.offset?.let { HttpRequestVariableSubstitutionKey.insideElementWithOffsetKeyFactory(it) }
        )
      }
  }

  /**
   * hasNext returning false does not always mean the parts are used up. For parts [Immediate A,
   * WaitForServer B], next gives A and then hasNext stays false until consumeServerMessage is
   * called, after which next gives B.
   */
  class LinearMessages(parts: Iterable<RawMessagePart>) : ClientMessagesIterator<RawMessagePart> {
    private val iterator = PeekableIteratorWrapper(parts.iterator())
    private var hasServerMessage: Boolean = false

    override fun hasNext(): Boolean {
      if (!iterator.hasNext()) return false
      if (iterator.peek().type == PartType.WaitForServer && !hasServerMessage) return false
      return true
    }

    override fun next(): RawMessagePart {
      require(hasNext())
      // Any next clears the flag, so one server message releases at most one part. A message that
      // arrives before an Immediate part is used up by that part and does not carry over to a
      // later waiting part.
      if (hasServerMessage) {
        hasServerMessage = false
      }
      return iterator.next()
    }

    override fun consumeServerMessage(message: String?) {
      // The message content is ignored and only its arrival counts, so repeated calls do not
      // stack.
      hasServerMessage = true
    }
  }

  companion object {
    fun createFromBody(
      body: HttpRequestBody?,
      substitutor: HttpRequestVariableSubstitutor,
    ): HttpRequestBidiStreamingMessages? {
      // Any body that is not a messages group yields null.
      if (body !is HttpRequestMessagesGroup) return null

      val parts = body.requestMessageList
        .filterIsInstance<HttpMessageBody>()
        .map { bodyPart ->
          val sourceText = bodyPart.contentRange.substring(bodyPart.text)
          val type = if (bodyPart.requestMessageSeparator?.waitServerOption != null) {
            PartType.WaitForServer
          }
          else {
            PartType.Immediate
          }
          // The offset is absolute in the file: for example, a part at offset 120 whose content
          // starts 3 characters in gives 123.
          RawMessagePart(sourceText, type, bodyPart.textOffset + bodyPart.contentRange.startOffset)
        }

      // parts is computed once, and each iterator call builds a new LinearMessages over it, so
      // each stream starts again from the first part.
      return HttpRequestBidiStreamingMessages(
        ClientMessagesIterable { LinearMessages(parts) },
        body.project,
        substitutor
      )
    }

    fun createFromCustomIterable(
      project: Project,
      substitutor: HttpRequestVariableSubstitutor,
      customIterable: ClientMessagesIterable,
    ): HttpRequestBidiStreamingMessages {
      return HttpRequestBidiStreamingMessages(customIterable, project, substitutor)
    }
  }
}
