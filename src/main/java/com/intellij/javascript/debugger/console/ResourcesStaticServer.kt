/*
 * Serves the web console's frontend files, icons and fonts through the built-in HTTP server under
 * a fixed path prefix. process checks the path and picks a ResourceKind from how many segments it
 * has and what they are. sendResource then opens the matching stream and writes the headers, the
 * body and a final empty chunk, and closes the channel after that chunk. Icons are drawn on
 * request: fixed names map to platform icons, and any other name is looked up in a shared cache
 * that cacheIconId fills per console and clearConsoleCaches empties.
 */
package com.intellij.javascript.debugger.console

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.ui.paint.PaintUtil
import com.intellij.ui.scale.ScaleContext
import com.intellij.util.IconUtil
import com.intellij.util.PathUtil
import com.intellij.util.ui.ImageUtil
import com.intellij.util.ui.UIUtil
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.EmptyHttpHeaders
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.LastHttpContent
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.stream.ChunkedStream
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.FileResponses
import org.jetbrains.io.addKeepAliveIfNeeded
import org.jetbrains.io.send
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import javax.imageio.ImageIO
import javax.swing.Icon

class ResourcesStaticServer : HttpRequestHandler() {
  private enum class ResourceKind {
    FRONTEND_RESOURCE, ICON, FONT
  }

  companion object {
    const val FONTS_DIR = "fonts"

    private const val PREFIX = "/a03365f2-eea1-451a-ad19-6dae9187a990/"
    private const val FRONTEND_DIR = "frontend"
    private const val ROOT = "$FRONTEND_DIR/"
    private const val MAIN = "${ROOT}console.html"
    private const val ICONS_DIR = "icons"
    private val LOG = Logger.getInstance(ResourcesStaticServer::class.java)
    /**
     * Passed to FileResponses.prepareSend. It stays 0 except in the development branch, which
     * increments it on every frontend request.
     */
    private var lastModified: Long = 0

    /**
     * Maps a compound icon id to the console that owns the icon. consoleId gives each console a
     * number once, so two consoles can use the same raw id without clashing.
     */
    private val iconIdCache = HashMap<String, WebConsoleHistoryView>()
    private val consoleId = HashMap<WebConsoleHistoryView, Int>()
    private var consoleIdCounter = 0

    val instance: ResourcesStaticServer
      get() = HttpRequestHandler.EP_NAME.findExtension(ResourcesStaticServer::class.java)!!

    /**
     * Example: the first console registered gets 0, so cacheIconId(c, "abc") stores "0_abc" -> c
     * and returns "icons/0_abc". Later calls for the same console reuse 0. Numbers are never
     * handed out a second time.
     */
    internal fun cacheIconId(console: WebConsoleHistoryView, id: String): String {
      if (!consoleId.containsKey(console)) {
        consoleId[console] = consoleIdCounter++
      }
      val compoundId = "${consoleId[console]}_$id"
      iconIdCache[compoundId] = console
      return "$ICONS_DIR/$compoundId"
    }

    /**
     * Drops every compound id the console owns and then its number. If the same console caches
     * icons again, it gets a new number.
     */
    internal fun clearConsoleCaches(console: WebConsoleHistoryView) {
      iconIdCache.entries.removeIf { it.value == console }
      consoleId.remove(console)
    }

    /**
     * Only the part before the first underscore is cut off, so "0_a_b" asks the console for "a_b".
     * An unknown id gives null.
     */
    private fun getIcon(fileName: String): Icon? {
      return iconIdCache[fileName]?.getCachedIcon(fileName.substringAfter("_"))
    }

    private fun getStaticUrl(staticPath: String): String {
      return "http://localhost:" + BuiltInServerManager.getInstance().port + PREFIX + staticPath
    }

    val mainUrl: String
      get() {
        // The query tells the page whether the IDE runs in internal mode.
        return ResourcesStaticServer.getStaticUrl("$MAIN?internal=${ApplicationManager.getApplication().isInternal}")
      }

    private fun sendResource(request: HttpRequest, channel: Channel, kind: ResourceKind, fileName: String) {
      // A null result from prepareSend ends the call without writing anything.
      val response = FileResponses.prepareSend(request, channel, lastModified, fileName, EmptyHttpHeaders.INSTANCE) ?: return

      response.addKeepAliveIfNeeded(request)

      try {
        val clazz = WebConsoleHistoryView::class.java
        var jarPath = PathUtil.getJarPathForClass(clazz)

        val inputStream: InputStream? = when {
          kind == ResourceKind.ICON -> getIconStream(fileName)
          kind == ResourceKind.FONT -> getFontStream(fileName)
          else -> {
            val app = ApplicationManager.getApplication()
            // Internal mode with a class directory instead of a jar means the plugin runs from
            // compiled output.
            if (app.isInternal && !jarPath.endsWith(".jar")) {
              // running from compiled output: serve the frontend straight from the source tree, uncached
              response.headers().set(HttpHeaderNames.CACHE_CONTROL, "no-cache, must-revalidate")
              lastModified++
              jarPath = jarPath.replace("/out/classes/production/intellij.javascript.debugger", "/plugins/JavaScriptDebugger/source/console/")
              Files.newInputStream(Paths.get(jarPath + ROOT + fileName))
            }
            else {
              // Normal case: read from the classpath next to WebConsoleHistoryView. A missing
              // resource yields null.
              clazz.getResourceAsStream(ROOT + fileName)
            }
          }
        }

        // `let` on a null stream is allowed, so the not-found branch still runs inside it.
        inputStream.let { inputStream ->
          if (inputStream == null) {
            // Every missing resource gets an explicit 404 and is logged.
            HttpResponseStatus.NOT_FOUND.send(channel, request)
            LOG.error("$kind $fileName not found, jarPath: " + PathUtil.getJarPathForClass(clazz))
            return
          }

          // Headers go out first. A HEAD request gets no body, so its stream is closed here
          // instead of being handed to ChunkedStream.
          channel.write(response)
          if (request.method() !== HttpMethod.HEAD) {
            channel.writeAndFlush(ChunkedStream(inputStream))
          }
          else {
            inputStream.close()
          }
        }
      }
      catch (e: IOException) {
        // error opening resource input stream, not found?
      }

      // Reached after the body is queued, after a HEAD request, or after an IOException. The
      // not-found branch has already returned. The CLOSE listener ends the connection once the
      // last chunk is flushed.
      val future = channel.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT)
      future.addListener(ChannelFutureListener.CLOSE)
    }

    @Throws(IOException::class)
    private fun getFontStream(fileName: String): InputStream {
      // Fonts come from the running JRE's lib/fonts folder. process has already checked fileName
      // with isValidFileName.
      val jre = System.getProperty("java.home")
      val fontPath = Paths.get(jre, "lib/fonts", fileName)
      return Files.newInputStream(fontPath, StandardOpenOption.READ)
    }

    private fun getIconStream(fileName: String): InputStream? {
      // Any other name is treated as a compound cached id. If it is not in the cache, null makes
      // sendResource answer 404.
      val icon = when (fileName) {
        "evaluationResult.png" -> AllIcons.Debugger.EvaluationResult
        "node-collapsed-selected.png" -> UIUtil.getTreeNodeIcon(false, true, true)
        "warning.png" -> UIUtil.getBalloonWarningIcon()
        "info.png" -> UIUtil.getBalloonInformationIcon()
        "error.png" -> UIUtil.getBalloonErrorIcon()
        "node-collapsed.png" -> UIUtil.getTreeNodeIcon(false, false, false)
        "prompt.png" -> AllIcons.Debugger.PromptInputHistory
        "node-expanded-selected.png" -> UIUtil.getTreeNodeIcon(true, true, true)
        "node-expanded.png" -> UIUtil.getTreeNodeIcon(true, false, false)
        else -> getIcon(fileName) ?: return null
      }

      val output = ByteArrayOutputStream()
      // Scaling by the console font size makes icons match the size of the console text.
      val scaledIcon = IconUtil.scaleByFont(icon, null, EditorColorsManager.getInstance().globalScheme.consoleFontSize)
      val image = ImageUtil.createImage(ScaleContext.create(), scaledIcon.iconWidth, scaledIcon.iconHeight, BufferedImage.TYPE_INT_ARGB, PaintUtil.RoundingMode.FLOOR)
      scaledIcon.paintIcon(null, image.graphics, 0, 0)

      // The image format comes from the extension, so "warning.png" is written as png.
      ImageIO.write(ImageUtil.toBufferedImage(image), fileName.substringAfterLast("."), output)
      val data = output.toByteArray()

      return ByteArrayInputStream(data)
    }
  }

  override fun isSupported(request: FullHttpRequest): Boolean {
    // Requests outside the prefix are left to other handlers, which is why process can treat a
    // missing prefix as impossible.
    return super.isSupported(request) && request.uri().startsWith(PREFIX)
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    val path = urlDecoder.path()
    if (!path.startsWith(PREFIX)) {
      throw IllegalStateException("prefix should have been checked by #isSupported")
    }

    // Example: "frontend/icons/0_abc" splits into three segments, giving ICON with fileName
    // "0_abc". "frontend/console.html" gives two segments and FRONTEND_RESOURCE.
    val payLoad = path.substring(PREFIX.length).split('/')
    val fileName = payLoad.last()

    // The last segment is rejected before any lookup if it is not a valid file name.
    if (!PathUtil.isValidFileName(fileName)) {
      LOG.error("Invalid file name $fileName")
      HttpResponseStatus.NOT_FOUND.send(context.channel(), request)
      return true
    }

    val kind: ResourceKind
    when {
      payLoad.size == 2 && payLoad[0] == FRONTEND_DIR -> kind = ResourceKind.FRONTEND_RESOURCE
      payLoad.size == 3 && payLoad[0] == FRONTEND_DIR && payLoad[1] == ICONS_DIR -> kind = ResourceKind.ICON
      payLoad.size == 3 && payLoad[0] == FRONTEND_DIR && payLoad[1] == FONTS_DIR -> kind = ResourceKind.FONT
      else -> {
        LOG.error("Invalid path $path")
        HttpResponseStatus.NOT_FOUND.send(context.channel(), request)
        return true
      }
    }

    sendResource(request, context.channel(), kind, fileName)
    // true means the request counts as handled in every path, including the 404 ones above.
    return true
  }
}
