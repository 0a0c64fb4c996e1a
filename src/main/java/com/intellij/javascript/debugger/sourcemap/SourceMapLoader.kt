/*
 * Finds and decodes the source map for a debugged JavaScript script from a local file, a file
 * inside an .asar archive, an inline data URI, the built-in web server or an HTTP(S) download.
 * Lookups first read the script's final line and match it against a sourceMappingURL comment
 * pattern. The reference is then resolved as a data URI, an absolute path, or a path relative to
 * the script's directory. Every decoded text goes to the debug process's decodeSourceMap, together
 * with the URL that relative sources should resolve against. Remote loads for localhost hosts
 * retry over IPv6 and IPv4 loopback addresses.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.findByRelativePath
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtilRt
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.AsarFileSystem
import com.intellij.util.io.FileItem
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.URLUtil
import com.intellij.util.io.readCharSequence
import com.intellij.util.io.readChars

import io.netty.util.CharsetUtil

import java.io.IOException
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.channels.SeekableByteChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.io.path.getLastModifiedTime
import kotlin.io.path.isRegularFile
import kotlin.math.min
import kotlin.text.Charsets

import org.jetbrains.builtInWebServer.acquireToken
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptDebuggerUrls
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.doCanonicalize
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.rpc.LOG

/**
 * The trailing slash lets the archive path be cut before it and the entry path after it; for
 * "/a/app.asar/x.js" these are "/a/app.asar" and "x.js".
 */
const val ASAR: String = ".asar/"

/**
 * Reads only the last line of the entry's byte range inside the archive, which starts at the
 * entry's offset, and returns the captured reference or null.
 */
internal fun AsarFileSystem.getSourceMapUrlFromAsar(path: String): String? {
  val file = getFile(path) ?: return null
  return openFileChannel().use { channel ->
    val sequence = tail(channel, file.size, file.offset)
    getSourceMapUrl(sequence, REFERENCE_PATTERN_LINE)
  }
}

/**
 * True for a bare relative ".js" name such as "fs.js" that has no scheme, authority or parameters
 * and does not start with "." or "/", and for any "node:" URL; such scripts are never searched for
 * maps.
 */
internal fun Url.looksLikeInternalNodeScript(): Boolean {
  return (scheme == null && authority == null && parameters == null && !FileUtil.isAbsolutePlatformIndependent(path) && !path.startsWith(".") && path.endsWith(
    ".js")) || scheme == "node"
}

internal fun findSourceMapLocally(script: Script, debugProcess: JavaScriptDebugProcess<*>): SourceMap? {
  if (script.url.looksLikeInternalNodeScript()) {
    return null
  }

  val scriptPath = ScriptDebuggerUrls.toFilePath(script.url) ?: return null

  val index = scriptPath.indexOf(ASAR)
  // Requires index > 0, so a path that begins with ".asar/" is not treated as an archive entry.
  if (index > 0) {
    val system = debugProcess.finder.getAsarFs(scriptPath.substring(0, index + ASAR.length - 1), debugProcess.session.project)
    if (system != null) {
      val scriptRelativePath = scriptPath.substring(index + ASAR.length)
      val url = system.getSourceMapUrlFromAsar(scriptRelativePath)
      if (url != null) {
        // An empty reference means the script declares no usable map, so the ordinary file lookup
        // below is skipped as well.
        if (url.isEmpty()) return null
        if (URLUtil.isDataUri(url)) return loadFromDataUri(debugProcess, script, url)
        if (FileUtil.isAbsolutePlatformIndependent(url)) return decodeLocalSourceMap(url, debugProcess)
        val dir = system.getDir(PathUtilRt.getParentPath(scriptRelativePath))
        val item = dir?.findChild(url)
        // A relative reference is looked up only in the entry's own archive directory, and only a
        // plain file item is decoded.
        return if (item is FileItem) debugProcess.decodeSourceMap(system.loadText(item), script.url, true) else null
      }
    }
  }

  // Tries the path as given, then a project-relative lookup, and gives up unless one of them is a
  // regular file.
  val path = regularFile(scriptPath) ?: findByRelativePath(scriptPath, debugProcess.session.project)?.let { regularFile(it.path) } ?: return null

  val url = getSourceMapUrl(path)
  if (url == null) {
    val map = path.parent.resolve(path.fileName.toString() + ".map")
    // An adjacent "<name>.map" is used only if it is at most 100 ms older than the script. For a
    // script modified at 5000 ms, a map at 4950 gives 5050 >= 5000 and is accepted, while a map at
    // 4800 gives 4900 and is rejected.
    return if (map.isRegularFile() && map.getLastModifiedTime().toMillis() + 100 >= path.getLastModifiedTime().toMillis()) {
      debugProcess.decodeSourceMap(map.readChars(), script.url, true)
    }
    else {
      null
    }
  }

  if (url.isEmpty()) return null

  // A non-data reference is resolved against the script's directory, so "out/app.js.map" next to
  // "/p/app.js" becomes "/p/out/app.js.map".
  return if (URLUtil.isDataUri(url)) loadFromDataUri(debugProcess, script, url)
  else decodeSourceMap(path.parent.resolve(url), debugProcess)
}

private fun decodeLocalSourceMap(path: String, debugProcess: JavaScriptDebugProcess<*>): SourceMap? = decodeSourceMap(Paths.get(path), debugProcess)

private fun decodeSourceMap(file: Path, debugProcess: JavaScriptDebugProcess<*>): SourceMap? {
  return if (file.isRegularFile()) {
    // Reads the normalized path but labels the map with the path as given.
    debugProcess.decodeSourceMap(file.normalize().readChars(), Urls.newLocalFileUrl(file.toString()), true)
  } else {
    null
  }
}

private fun loadFromDataUri(debugProcess: JavaScriptDebugProcess<*>, script: Script, url: String): SourceMap? {
  val sequence = loadFromDataUri(url, script.url) ?: return null
  return debugProcess.decodeSourceMap(sequence, script.url, true)
}

internal fun regularFile(path: String): Path? = Paths.get(path).takeIf { it.isRegularFile() }

/**
 * Tries, in order, a local file, the built-in web server, and for http/https a download whose text
 * is passed to the finder. The warning is logged only when nothing matched and the scheme is
 * neither local nor http/https.
 */
internal fun findSourceMap(parsedUrl: Url, debugProcess: JavaScriptDebugProcess<*>): SourceMap? {
  if (parsedUrl.isInLocalFileSystem) {
    val path = ScriptDebuggerUrls.toFilePath(parsedUrl)
    if (path != null) {
      val sourceMapFromLocalFile = decodeLocalSourceMap(path, debugProcess)
      if (sourceMapFromLocalFile != null) {
        return sourceMapFromLocalFile
      }
    }
  }

  if (BuiltInServerManager.getInstance().isOnBuiltInWebServer(parsedUrl)) {
    val map = findSourceMapFile(debugProcess, parsedUrl, sourceContent = null)
    if (map != null) {
      return map
    }
  }

  var isSchemeAcceptable = false
  var sourceContent: String? = null
  if (parsedUrl.scheme == "http" || parsedUrl.scheme == "https") {
    isSchemeAcceptable = true
    sourceContent = loadRemoteSourceMapData(parsedUrl)?.toString()
  }

  val map = findSourceMapFile(debugProcess, parsedUrl, sourceContent)
  if (map != null) {
    return map
  }
  if (!isSchemeAcceptable && !parsedUrl.isInLocalFileSystem) {
    LOG.warn("Cannot load source map from '${parsedUrl}': scheme ${parsedUrl.scheme} is not supported")
  }
  return null
}

private fun loadRemoteSourceMapData(parsedUrl: Url): CharSequence? {
  val start = System.nanoTime()
  val url = parsedUrl.toExternalForm()
  val authority = parsedUrl.authority
  val retry = authority == null || authority.contains("localhost")
  val ipv4Authority = authority?.replace("localhost", "127.0.0.1")
  val ipv6Authority = authority?.replace("localhost", "[::1]")
  try {
    for (i in 1..3) {
      val urlToLoad = if (!retry || i == 1) {
        parsedUrl
      }
      else if (i == 2) {
        Urls.newUrl(parsedUrl.scheme, ipv6Authority, parsedUrl.path, parsedUrl.parameters)
      }
      else {
        Urls.newUrl(parsedUrl.scheme, ipv4Authority, parsedUrl.path, parsedUrl.parameters)
      }

      try {
        // An empty body returns null at once, so the remaining attempts are not tried.
        return tryLoad(urlToLoad)
      }
      catch (e: Exception) {
        LOG.debug(String.format("Loading of %s failed with error %s", urlToLoad.toExternalForm(), e.message))
        if (!retry) {
          throw e
        }
      }
    }

    return null
  }
  catch (e: HttpRequests.HttpStatusException) {
    LOG.debug(e)
    return null
  }
  catch (e: Exception) {
    LOG.warn(String.format("Loading of %s failed with error %s", url, e.message))
    return null
  }
  finally {
    // Runs after every return or exception, so the timing covers all attempts.
    if (LOG.isDebugEnabled) {
      LOG.debug(String.format("Loading of %s took %d ms", url, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)))
    }
  }
}

private fun tryLoad(url: Url): CharSequence? {
  // The built-in server gets an access token header. An empty response becomes null.
  return HttpRequests.request(url).productNameAsUserAgent().tuner {
    if (BuiltInServerManager.getInstance().isOnBuiltInWebServer(url)) {
      it.setRequestProperty("x-ijt", acquireToken())
    }
  }.readChars().takeIf { it.isNotEmpty() }
}

private val REFERENCE_LINE = "//(?:@|#)[ \\t]sourceMappingURL=[ \\t]*(?:file://)?([^\\r\\n]*)\\s*(?:\\*/\\s*)?$"
/**
 * For whole file content, the reference must follow a line break, which keeps it on its own last
 * line.
 */
private val REFERENCE_PATTERN_FILE = Pattern.compile("[\\r\\n]" + REFERENCE_LINE)
private val REFERENCE_PATTERN_LINE = Pattern.compile(REFERENCE_LINE)

fun getStringFromDataUri(dataUrl: String) : String? {
  // Group 3 carries the ";base64" marker and group 4 the payload. Non-base64 payloads are returned
  // as they stand, and invalid base64 is logged and yields null.
  val matcher = URLUtil.DATA_URI_PATTERN.matcher(StringUtil.unquoteString(dataUrl))
  if (matcher.matches()) {
    try {
      val content = matcher.group(4)
      if (";base64".equals(matcher.group(3), ignoreCase = true)) {
        return String(Base64.getDecoder().decode(content), Charsets.UTF_8)
      }
      else {
        return content
      }
    }
    catch (e: IllegalArgumentException) {
      LOG.warn(e)
    }
  }
  return null
}

fun loadFromDataUri(sourceMapUrl: String, baseFileUrl: Url): CharSequence? {
  // Scripts whose path ends in "nodent.min.js" are never decoded from a data URI.
  if (baseFileUrl.path.endsWith("nodent.min.js")) {
    return null
  }

  val sourceMapData = getStringFromDataUri(sourceMapUrl)
  if (sourceMapData == null) {
    val message = "Cannot decode sourcemap data URI $baseFileUrl"
    LOG.error(message)
    return null
  }
  return sourceMapData.takeIf { !it.isEmpty() }
}

fun canonicalizeUrl(url: String, baseUrl: Url?): Url {
  // Strings containing "://" are parsed as already-encoded absolute URLs; anything else is
  // resolved against baseUrl, and a null base also goes the absolute route.
  return if (baseUrl == null || url.contains("://")) Urls.newFromEncoded(url) else doCanonicalize(url, baseUrl, true, false)
}

fun VirtualFile.loadFile(): CharSequence {
  // The byte length is used as the size hint for the characters read.
  return InputStreamReader(inputStream, charset).readCharSequence(length.toInt())
}

fun getSourceMapUrl(file: VirtualFile): String? {
  try {
    // Local files are read only from the end; other files are loaded whole and need the
    // line-break-anchored pattern.
    if (file.isInLocalFileSystem) {
      return getSourceMapUrl(Paths.get(file.path))
    }
    else {
      return getSourceMapUrl(file.loadFile(), REFERENCE_PATTERN_FILE)
    }
  }
  catch (e: IOException) {
    LOG.error(e)
    return null
  }
}

fun getSourceMapUrl(file: Path): String? {
  return getSourceMapUrl(tail(file), REFERENCE_PATTERN_LINE)
}

private fun getSourceMapUrl(string: CharSequence?, pattern: Pattern): String? {
  if (string == null) {
    return null
  }

  val matcher = pattern.matcher(string)
  return if (matcher.find()) matcher.group(1) else null
}

fun tail(file: Path): CharSequence? {
  // Gives null when the file has no line break, since tail then finds no last line.
  return Files.newByteChannel(file).use { tail(it, Files.size(file).toInt()) }
}

// Reads the last line of the region, skipping trailing line breaks and ';', ')' and '}'.
private fun tail(channel: SeekableByteChannel, size: Int, offset: Int = 0): CharSequence? {
  // Chunks are read backwards. For size 10000 at offset 0, they start at 5904, then 1808, and
  // finally a 1808-byte chunk at 0, after which the loop stops.
  var bufferSize = min(4096, size)
  var trim = true
  var stringBuilder: StringBuilder? = null
  var charBuffer: CharBuffer? = null
  val buffer = ByteBuffer.allocate(bufferSize)
  var position = offset + size - bufferSize
  while (position >= offset) {
    channel.position(position.toLong())
    var count = 0
    while (count < bufferSize) {
      val n = channel.read(buffer)
      if (n <= 0) {
        break
      }
      count += n
    }

    // Trimming happens only until the first other byte; the limit is pulled in so trimmed bytes
    // are never decoded.
    for (p in buffer.position() - 1 downTo 0) {
      val c = buffer.get(p).toChar()
      if (trim) {
        if (c == '\n' || c == '\r' || c == ';' || c == ')' || c == '}') {
          buffer.limit(p)
          continue
        }
        else {
          trim = false
        }
      }

      // The line starts just after this break. Its text is decoded and placed before any later
      // chunks already collected.
      if (c == '\n') {
        buffer.position(p + 1)
        if (charBuffer == null) {
          charBuffer = CharBuffer.allocate(buffer.remaining())
        }
        decodeString(buffer, charBuffer)
        return stringBuilder?.insert(0, charBuffer) ?: charBuffer
      }
    }

    // No break was found in this chunk, so the whole chunk is decoded and prepended, and the next
    // earlier chunk is read.
    if (stringBuilder == null) {
      stringBuilder = StringBuilder(bufferSize * 2)
    }
    if (charBuffer == null) {
      charBuffer = CharBuffer.allocate(bufferSize)
    }
    buffer.position(0)
    decodeString(buffer, charBuffer)
    stringBuilder.insert(0, charBuffer)
    buffer.clear()
    charBuffer.clear()
    if (position == offset) {
      break
    }
    else if (position - offset < bufferSize) {
      bufferSize = position - offset
      buffer.limit(bufferSize)
      position = offset
    }
    else {
      position -= bufferSize
    }
  }
  // Reached when the region has no line break at all, so a one-line region yields null.
  return null
}

private fun decodeString(byteBuffer: ByteBuffer, charBuffer: CharBuffer) {
  val decoder = CharsetUtil.decoder(Charsets.UTF_8)
  // Malformed UTF-8 throws a CharacterCodingException. The flip leaves the decoded text ready to
  // read.
  var coderResult = decoder.decode(byteBuffer, charBuffer, true)
  if (!coderResult.isUnderflow) {
    coderResult.throwException()
  }
  coderResult = decoder.flush(charBuffer)
  if (!coderResult.isUnderflow) {
    coderResult.throwException()
  }
  charBuffer.flip()
}

private fun findSourceMapFile(debugProcess: JavaScriptDebugProcess<*>, parsedUrl: Url, sourceContent: String?): SourceMap? {
  var content = sourceContent
  // With no downloaded content, the finder must locate a file for there to be anything to decode.
  val sourceMapFile = debugProcess.finder.findFile(parsedUrl, debugProcess.session.project, sourceContent = sourceContent)
  if (sourceMapFile == null && sourceContent == null) {
    return null
  }

  if (sourceContent == null) {
    // text not null, because sourceMapFile cannot be null (content is not set, so, it was search through finder and found)
    sourceMapFile!!.refresh(false, false)
    content = VfsUtil.loadText(sourceMapFile)
  }
  // Found files are labelled with their local file URL, and downloaded text keeps the requested
  // URL.
  return debugProcess.decodeSourceMap(content!!, if (sourceMapFile == null) parsedUrl else Urls.newLocalFileUrl(sourceMapFile), true)
}
