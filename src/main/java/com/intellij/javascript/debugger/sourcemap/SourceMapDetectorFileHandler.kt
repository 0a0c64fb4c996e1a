/*
 * Serves JavaScript files from the built-in web server while preloading their source maps into
 * running JavaScript debug sessions. For a requested .js file it reads the source map reference,
 * builds the script URL from the request, and accepts the map only if it is on this server under
 * the same project. The map is decoded and registered per eligible debug process, and the script
 * is sent once every resulting promise settles. Any failed check returns false, leaving the
 * request to other handlers.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.JsFileUtil
import com.intellij.javascript.debugger.LOG
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.util.SmartList
import com.intellij.util.Urls
import com.intellij.util.io.getHost
import com.intellij.util.io.getUriScheme
import com.intellij.util.io.readChars
import com.intellij.xdebugger.XDebuggerManager
import io.netty.channel.Channel
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaders
import org.jetbrains.builtInWebServer.PathInfo
import org.jetbrains.builtInWebServer.WebServerFileHandler
import org.jetbrains.builtInWebServer.WebServerPathToFileManager
import org.jetbrains.builtInWebServer.getRequestPath
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.io.FileResponses

internal class SourceMapDetectorFileHandler : WebServerFileHandler() {
  override fun process(pathInfo: PathInfo, canonicalPath: CharSequence, project: Project, request: FullHttpRequest, channel: Channel, projectNameIfNotCustomHost: String?, extraHeaders: HttpHeaders): Boolean {
    val file = pathInfo.ioFile ?: return false
    if (!file.fileName.toString().endsWith(".js", true)) {
      return false
    }

    // Without a JavaScript debug session there is nowhere to register a map, so the request is
    // left to other handlers.
    val debugProcesses = XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess::class.java)
    if (debugProcesses.isEmpty()) {
      return false
    }

    val sourceMapUrl = getSourceMapUrl(file) ?: return false
    val host = getHost(request) ?: return false
    val scriptUrl = Urls.newUrl(getUriScheme(channel), host, getRequestPath(canonicalPath, projectNameIfNotCustomHost))
    val parsedUrl = canonicalizeUrl(sourceMapUrl, scriptUrl)
    // check if source map on our web server
    if (!JsFileUtil.isOnBuiltInWebServer(parsedUrl)) {
      return false
    }

    var path = parsedUrl.path
    // check if source map on our web server and this web server instance is configured for our project
    if (projectNameIfNotCustomHost == null) {
      // Without a project prefix only the leading slash is dropped: "/a.map" becomes "a.map".
      path = path.substring(1)
    }
    else {
      // Requires "/<project>/" at the start: for project "proj", "/projX/a.map" fails because
      // index 5 holds 'X', and "/proj" fails the length check.
      if (path.length <= projectNameIfNotCustomHost.length + 1 || !path.startsWith(projectNameIfNotCustomHost, 1) || path[projectNameIfNotCustomHost.length + 1] != '/') {
        LOG.debug { "SourceMap $parsedUrl doesn't belong to current project $projectNameIfNotCustomHost" }
        return false
      }
      // Drops the slash after the project name: for "/proj/a.map" and project "proj" this
      // yields "a.map".
      path = path.substring(projectNameIfNotCustomHost.length + 2)
    }

    val sourceMapFile = WebServerPathToFileManager.getInstance(project).getPathInfo(path)?.ioFile ?: return false
    val sourceMapData = sourceMapFile.readChars()
    val promises = SmartList<Promise<*>>()
    for (debugProcess in debugProcesses) {
      // Processes that only use local files, or already hold a map for this script, are skipped so
      // no map is registered twice.
      if (debugProcess.isFilesOnlyInLocalFileSystem || debugProcess.preloadedSourceMaps.containsScript(scriptUrl)) {
        continue
      }

      // A map this process cannot decode is skipped rather than stopping the loop for the
      // remaining processes.
      val sourceMap = debugProcess.decodeSourceMap(sourceMapData, scriptUrl, true) ?: continue
      debugProcess.preloadedSourceMaps.add(parsedUrl, sourceMap, scriptUrl)
      debugProcess.sourceMapFound(debugProcess.mainVm!!, sourceMap, null, scriptUrl, promises)
    }

    // send the file only after all source map promises are processed
    Promises.all(promises).onProcessed { FileResponses.sendFile(request, channel, file, extraHeaders) }
    // True claims the request even though the response is only sent later, when the collected
    // promises settle.
    return true
  }
}
