/*
 * Classifies HTTP response content types and reads response bodies as text streams or binary
 * downloads. The classification helpers use the MIME tables at the top, plus user-defined MIME
 * marks, to decide whether a type is text, JSON, XML or an open-ended stream, and to pick a
 * default charset and file extension. parseFileNameHint pulls a file name or extension from a
 * header's first element. readUnboundedStream feeds charset-decoded chunks into a lazily shared
 * flow that always ends with a connection-closed message. readBinaryBody copies bytes into a temp
 * file on a background coroutine and publishes progress through a state flow.
 */
@file:JvmName("HttpRequestHandlerUtil")

package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry
import com.intellij.httpClient.execution.HttpClientUsersMimeTypes
import com.intellij.httpClient.execution.MimeTypes
import com.intellij.httpClient.execution.common.CommonClientBodyFileHint
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpRequestFileUtilsRt
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.local.CoreLocalFileSystem
import com.intellij.util.PathUtil
import com.intellij.util.ThrowableRunnable
import java.io.InputStream
import java.io.InputStreamReader
import java.net.SocketException
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import org.apache.http.ConnectionClosedException
import org.jetbrains.annotations.ApiStatus

/**
 * Any type with this prefix counts as text in isTextContentType, except text/event-stream, which
 * is excluded there.
 */
private const val TEXT_PREFIX = "text/"

/**
 * Office document types: the keys feed DOCUMENTS_MIME_TYPES, and the pairs feed the extension
 * lookup.
 */
private val OFFICE_CONTENT_TYPES_AND_EXTENSIONS: Map<String, String> = mapOf(
  "application/msword" to "doc",
  "application/vnd.ms-excel" to "xls",
  "application/vnd.ms-powerpoint" to "ppt",
  "application/vnd.oasis.opendocument.text" to "odt",
  "application/vnd.openxmlformats-officedocument.presentationml.presentation" to "pptx",
  "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to "xlsx",
  "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to "docx"
)

private const val JSON_SUFFIX = "+json"
private const val XML_SUFFIX = "+xml"
private const val JAVASCRIPT_SUFFIX = "javascript"

/**
 * suggestExtensionByMimeType checks these exact keys before any other rule, so "image/svg+xml"
 * yields "svg".
 */
private val SOME_KNOWN_MIME_TYPES_EXTENSIONS = OFFICE_CONTENT_TYPES_AND_EXTENSIONS + mapOf(
  // compression
  "application/zstd" to "zst",
  "application/macbinary" to "bin",

  // text
  "text/plain" to "txt",

  "application/svg+xml" to "svg",
  "image/svg+xml" to "svg",
  "application/vnd.oai.openapi" to "yaml",
)

/**
 * These types are never treated as text just because a charset parameter is present.
 */
private val DOCUMENTS_MIME_TYPES: Set<String> = OFFICE_CONTENT_TYPES_AND_EXTENSIONS.keys + setOf(
  "application/pdf")

/**
 * Like the document types, these keep a charset parameter from marking them as text.
 */
private val BINARY_KNOWN_TYPES: Set<String> = setOf(
  "image/bmp",
  "image/gif",
  "image/jpeg",
  "image/tiff",
  "image/webp",
  "image/png",
  "application/zip")

/**
 * Streaming types: isKnownAsFinite rejects them even if they are predefined, and isTextStream
 * reports them.
 */
private val TEXT_STREAMS: Set<String> = setOf(
  "text/event-stream",
  "application/x-ndjson",
  "application/stream+json"
)

/**
 * Only the header's first element is examined, and filename* wins over filename. Each candidate
 * becomes a FullFileName if it is a valid file name, otherwise a FileExtension taken after its
 * last dot, and otherwise null.
 */
internal fun parseFileNameHint(header: HttpClientHttpMessageHeader?): HttpRequestResponseFileNameHint? {
  if (header == null) return null
  // A missing or empty element list ends the search with null.
  val element = header.elements?.getOrNull(0) ?: return null

  // Prefer filename* (RFC 5987) if present
  element.getParameter("filename*")?.value?.let { encoded ->
    val fileName = parseEncodedFileName(encoded)
    if (fileName != null) {
      if (PathUtil.isValidFileName(fileName)) {
        return HttpRequestResponseFileNameHint.FullFileName(fileName)
      }
      else if (fileName.lastIndexOf('.') != -1) {
        val extension = fileName.substring(fileName.lastIndexOf('.') + 1)
        if (extension.isNotEmpty()) {
          return HttpRequestResponseFileNameHint.FileExtension(extension)
        }
      }
    }
  }

  // Classic filename parameter
  element.getParameter("filename")?.value?.let { v ->
    getFileNameFormParameter(v)?.let { return it }
  }
  // Also handle case where element explicitly has name=filename and value
  if ("filename".equals(element.name, ignoreCase = true)) {
    getFileNameFormParameter(element.value)?.let { return it }
  }

  return null
}

/**
 * Strips at most one leading and one trailing quote, then applies the same name-or-extension logic
 * as the filename* branch.
 */
private fun getFileNameFormParameter(parameterValue: String): HttpRequestResponseFileNameHint? {
  val v = parameterValue.removePrefix("\"").removeSuffix("\"")
  if (PathUtil.isValidFileName(v)) {
    return HttpRequestResponseFileNameHint.FullFileName(v)
  }
  else if (v.lastIndexOf('.') != -1) {
    val extension = v.substring(v.lastIndexOf('.') + 1)
    if (extension.isNotEmpty()) {
      return HttpRequestResponseFileNameHint.FileExtension(extension)
    }
  }
  return null
}

/**
 * Returns true only for types not known to be finite whose Cache-Control value is exactly
 * "no-store" or "no-cache". A combined value such as "no-cache, max-age=0" compares unequal and
 * gives false.
 */
fun isPossiblyInfinite(response: HttpClientResponse, mimeType: String): Boolean {
  if (isKnownAsFinite(mimeType)) return false

  val cacheControl = response.getHeader("Cache-Control") ?: return false

  return cacheControl.value == "no-store" || cacheControl.value == "no-cache"
}

private fun isKnownAsFinite(mimeType: String): Boolean {
  return MimeTypes.PREDEFINED_MIME_VARIANTS.contains(mimeType) && !isTextStream(mimeType)
}

/**
 * Try to extract plain name then decode it.
 */
private fun parseEncodedFileName(encodedFileName: String): String? {
  // Expects the charset'language'value form. The limit of 3 keeps any further apostrophes inside
  // the name part; fewer than three parts yields null.
  val parts = encodedFileName.split("'", limit = 3)
  if (parts.size != 3) {
    return null
  }
  val (charset, _, name) = parts

  // An unknown charset name or a malformed percent escape throws, which becomes null here, so the
  // caller falls back to the classic filename parameter.
  return runCatching { URLDecoder.decode(name, Charset.forName(charset)) }.getOrNull()
}

/**
 * Checks run from cheapest to broadest: text/ prefix, predefined text types, charset presence,
 * +json/+xml suffixes and NDJSON, then user marks.
 */
internal fun isTextContentType(contentType: HttpClientContentType): Boolean {
  val mimeType = contentType.mimeType

  if (mimeType.startsWith(TEXT_PREFIX) && mimeType != "text/event-stream") return true
  if (MimeTypes.PREDEFINED_TEXT_MIME_TYPES.contains(mimeType)) return true

  // A charset parameter implies text unless the type is a known document or binary type; for
  // example "image/png; charset=utf-8" is not made text by this rule.
  if (contentType.charset != null &&
      !DOCUMENTS_MIME_TYPES.contains(mimeType) &&
      !BINARY_KNOWN_TYPES.contains(mimeType)) return true

  if (mimeType.endsWith(JSON_SUFFIX) ||
      mimeType.endsWith(XML_SUFFIX) ||
      mimeType == "application/x-ndjson") {
    return true
  }

  val userMimeTextMark = HttpClientUsersMimeTypes.usersMimeTypeMark(mimeType)

  if (HttpClientUsersMimeTypes.isBoundedText(userMimeTextMark)) return true

  return false
}

@IntellijInternalApi
@ApiStatus.Internal
fun isJsonMimeType(mimeType: String): Boolean {
  // Comparisons ignore case, so "Application/JSON" and "x/foo+JSON" both match.
  return "application/json".equals(mimeType, ignoreCase = true) ||
         mimeType.endsWith(JSON_SUFFIX, ignoreCase = true) ||
         HttpClientUsersMimeTypes.isJson(HttpClientUsersMimeTypes.usersMimeTypeMark(mimeType))
}

fun isXmlMimeType(mimeType: String): Boolean {
  return "application/xml".equals(mimeType, ignoreCase = true) ||
         mimeType.endsWith(XML_SUFFIX, ignoreCase = true) ||
         HttpClientUsersMimeTypes.isXml(HttpClientUsersMimeTypes.usersMimeTypeMark(mimeType))
}

/**
 * Only JSON, XML, text/html and text/markdown get UTF-8; null and every other type fall back to
 * ISO-8859-1.
 */
fun guessCharset(mimeType: String?): Charset {
  return when {
    mimeType == null -> Charsets.ISO_8859_1
    isJsonMimeType(mimeType) -> Charsets.UTF_8
    isXmlMimeType(mimeType) -> Charsets.UTF_8
    mimeType == "text/html" -> Charsets.UTF_8
    mimeType == "text/markdown" -> Charsets.UTF_8
    else -> Charsets.ISO_8859_1
  }
}

/**
 * Lookup order: the known table, then a javascript suffix, then user JSON/XML marks for
 * non-predefined types, then the general mime-to-extension fallback.
 */
fun suggestExtensionByMimeType(mimeType: String): String? {
  SOME_KNOWN_MIME_TYPES_EXTENSIONS[mimeType]?.let { return it }

  if (mimeType.endsWith(JAVASCRIPT_SUFFIX)) return "js"

  if (!HttpClientUserMimeTypeRegistry.isPredefinedMimeType(mimeType)) {
    val userMimeTextMark = HttpClientUsersMimeTypes.usersMimeTypeMark(mimeType)

    if (HttpClientUsersMimeTypes.isJson(userMimeTextMark)) return "json"
    if (HttpClientUsersMimeTypes.isXml(userMimeTextMark)) return "xml"
  }

  return HttpRequestFileUtilsRt.getPossibleExtensionFromMimeType(mimeType)
}

fun isTextStream(mimeType: String) = TEXT_STREAMS.contains(mimeType)

/**
 * Runs the blocking read on the IO dispatcher inside the given scope and returns at most b.size
 * characters. The buffer is reused across calls, so the characters are copied into a new String;
 * end of stream maps to null.
 */
private suspend fun readNextChunk(scope: CoroutineScope, reader: InputStreamReader, b: CharArray): String? {
  return scope.async(Dispatchers.IO) {
    val bytes = reader.read(b)

    if (bytes == -1) return@async null

    String(b, 0, bytes)
  }.await()
}

/**
 * Read stream with provided charset.
 * If it is not provided, use default UTF-8 for json, xml, html, markdown mime types
 * and ISO_8859_1 for other types.
 */
fun readUnboundedStream(
  responseReadingScope: CoroutineScope,
  inputStream: InputStream,
  contentType: HttpClientContentType,
  fileHint: CommonClientBodyFileHint?,
  clientDisposable: Disposable,
): CommonClientResponseBody.TextStream {
  // An explicit charset parameter wins over the guess from the MIME type.
  val charset = contentType.charset ?: guessCharset(contentType.mimeType)

  // The flow is cold: nothing is read until the shared flow below starts collecting it.
  val textFlow = flow<CommonClientResponseBody.TextStream.Message> {
    InputStreamReader(inputStream, charset).use { ir ->
      val b = CharArray(4096)
      while (true) {
        val messageChunk = readNextChunk(responseReadingScope, ir, b) ?: break
        // Each chunk is cleaned on its own, so content split across two reads is cleaned in two
        // separate pieces.
        val cleanedChunk = HttpRequestHandler.cleanBody(messageChunk, charset, contentType.mimeType)

        emit(CommonClientResponseBody.TextStream.Message.Content.Chunk(cleanedChunk))
      }

      // This only does something, if it ends properly
      emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.End)
    }
  }.catch { e: Throwable ->
    // Connection was properly closed
    if (e is SocketException || e is ConnectionClosedException || e is CancellationException) {
      // Socket errors, closed connections and cancellation count as a normal end; any other
      // failure is passed on as WithError.
      this.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.End)
    }
    else {
      this.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError(e))
    }
  }

  // Lazily starts a single upstream read on the first subscriber, and the replay of 100 lets late
  // collectors see the most recent 100 messages.
  val sharedFlow = textFlow.shareIn(
    HttpClientCoroutinesService.getInstance().scope(CoroutineName("Text stream socket reading")),
    SharingStarted.Lazily,
    100,
  )

  val textStream = CommonClientResponseBody.TextStream(sharedFlow, fileHint)
  // Binds the client's disposable to the stream so that the connection's lifetime follows the text
  // stream.
  textStream.withConnectionDisposable(clientDisposable)

  return textStream
}

private const val BINARY_READ_CHUNK_SIZE = 8192

fun CoroutineScope.readBinaryBody(
  inputStream: InputStream,
  onFinally: ThrowableRunnable<Throwable>,
): CommonClientResponseBody.Binary.ContentDescriptor {
  // Progress starts at zero bytes in progress and is advanced through the status type's plus
  // operator as chunks arrive.
  val bytesReceived = MutableStateFlow<CommonClientResponseBody.Binary.DownloadingStatus>(
    CommonClientResponseBody.Binary.DownloadingStatus.InProgress(bytesDownloaded = 0))

  // async to be able to quickly return this content descriptor to the client
  val content = async(Dispatchers.IO + CoroutineName("Downloading response body")) {
    try {
      // The last argument asks for the temp file to be deleted on exit.
      val tempFile = FileUtil.createTempFile("content-holder", null, true)
      var totalLength = 0

      val start = System.currentTimeMillis()
      tempFile.outputStream().use { outputStream ->
        val buff = ByteArray(BINARY_READ_CHUNK_SIZE)
        while (true) {
          val length = inputStream.read(buff)

          // Stops at end of stream or when the coroutine is no longer active; bytes already
          // written stay in the file.
          if (length == -1 || !isActive) break

          // Yielding between chunks lets cancellation and other coroutines run during long
          // downloads.
          yield()
          outputStream.write(buff, 0, length)
          totalLength += length
          bytesReceived.value += length
        }
      }
      val downloadingTime = System.currentTimeMillis() - start

      val fileSystem = VirtualFileManager.getInstance().getFileSystem(StandardFileSystems.FILE_PROTOCOL)
      // A CoreLocalFileSystem can find the file directly; otherwise a refresh is needed so the VFS
      // sees the newly created file.
      val vTempFile = if (fileSystem is CoreLocalFileSystem) {
        fileSystem.findFileByIoFile(tempFile)!!
      }
      else {
        LocalFileSystem.getInstance().refreshAndFindFileByIoFile(tempFile)!!
      }

      TempFileBinaryBodyContent(totalLength, vTempFile, downloadingTime)
    }
    finally {
      // Runs on success, failure and cancellation alike, so the status is always marked finished
      // and onFinally always runs.
      bytesReceived.value = bytesReceived.value.finish()
      onFinally.run()
    }
  }

  // Returned immediately, while the download continues in the async job and progress flows through
  // bytesReceived.
  return CommonClientResponseBody.Binary.ContentDescriptor(
    content,
    bytesReceived,
  )
}
