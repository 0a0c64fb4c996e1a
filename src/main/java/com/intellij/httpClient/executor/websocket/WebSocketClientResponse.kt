/*
 * Presents a stream of WebSocket messages as a common client response. The message flow becomes a
 * text-stream body whose file hint comes from an extension, an optional client-message flow is
 * attached as a stream the user can send into, and the connection status string is the
 * presentation header.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientBodyFileHint
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.UnknownFileType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class WebSocketClientResponse(
  val content: Flow<CommonClientResponseBody.TextStream.Message>,
  val connectionStatus: String?,
  clientStream: MutableSharedFlow<CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage>?,
  private val contentTypeExtension: String = "txt",
  val closeConnection: (() -> Unit)? = null,
) : CommonClientResponse {

  override val body: CommonClientResponseBody.TextStream = CommonClientResponseBody.TextStream(
    content,
    object : CommonClientBodyFileHint {
      // The registry is queried on every call; an unrecognized extension yields UnknownFileType,
      // which is reported as null so no file type is forced.
      override fun getFileTypeHint(): FileType? {
        val type = FileTypeRegistry.getInstance().getFileTypeByExtension(contentTypeExtension)
        return if (type is UnknownFileType) null else type
      }

      override fun getFileExtensionHint(): String {
        return contentTypeExtension
      }

      override fun getFileNameHint(): String? {
        return null
      }
    },
    clientStream?.let {
      CommonClientResponseBody.TextStream.ClientMessagesStream("WebSocket", it)
    }
  )

  override var executionTime: Long? = null
  /**
   * A null status gives an empty header.
   */
  override val presentationHeader: String = connectionStatus ?: ""
}
