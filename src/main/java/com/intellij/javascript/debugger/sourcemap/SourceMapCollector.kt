/*
 * Finds source maps on disk and registers them in a PreloadedSourceMapList. collect takes each
 * mapped local directory together with its URL key; resolveSourcemaps scans that directory
 * recursively, skipping hidden entries and node_modules, decoding .map files at once and deferring
 * .js files until the directory's maps are handled. processScript reads a script's source map URL
 * and registers only inline data-URI maps. The base URL grows by one path segment per
 * subdirectory, so each map and script gets a URL that mirrors the disk layout.
 */
package com.intellij.javascript.debugger.sourcemap

import com.google.common.collect.BiMap
import com.intellij.javascript.debugger.LOG
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.basicAttributesIfExists
import com.intellij.util.io.directoryStreamIfExists
import com.intellij.util.io.URLUtil
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.isDirectory
import org.jetbrains.debugger.sourcemap.decodeSourceMapFromFile
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely

internal class SourceMapCollector(private val list: PreloadedSourceMapList,
                                  private val trimFileScheme: Boolean) {
  fun collect(mappings: BiMap<String, VirtualFile>) {
    for (sourceFile in mappings.values) {
      val dir = Paths.get(sourceFile.path)
      // Skips entries that are not directories and filesystem roots such as "/".
      if (!dir.isDirectory() || dir.isAbsolute() && dir.getParent() == null) {
        continue
      }
      // The inverse view maps the file back to its unique string key, which is parsed as the base
      // URL.
      val key = mappings.inverse().get(sourceFile)!!
      val localDir = Urls.parseFromIdea(key)
      if (localDir != null ) {
        resolveSourcemaps(dir, localDir)
      }
    }
  }

  fun resolveSourcemaps(dir: Path,
                        baseUrl: Url,
                        root: String? = null,
                        checkJs: Boolean = true,
                        checkMap: Boolean = true,
                        level: Int = 0) {
    if (dir.isAbsolute() && dir.getParent() == null) {
      // it is wrong to scan FS root
      LOG.warn("Source maps are searched in FS root: $dir")
      return
    }

    val scripts = SmartList<Path>()
    // Keeps visible subdirectories other than node_modules, plus regular files ending in .js when
    // checkJs is set or in .map when checkMap is set.
    dir.directoryStreamIfExists(filter@{
      if (Files.isHidden(it)) {
        false
      }
      else {
        val attributes = it.basicAttributesIfExists() ?: return@filter false
        (attributes.isDirectory && it.fileName.toString() != "node_modules") ||
        (attributes.isRegularFile &&
         ((checkJs && it.fileName.toString().endsWith(".js")) || (checkMap && it.fileName.toString().endsWith(".map"))))
      }
    }) { stream ->
      val iterator = stream.iterator()
      if (!iterator.hasNext()) {
        // nothing to collect in an empty dir
        return
      }

      val dirPath = dir.toAbsolutePath().toString()
      // Path of this directory relative to root with a trailing separator; for example, root /p
      // and dir /p/out give "out/" on Unix. It prefixes scriptPath.
      val dirRelativePathWithSeparator = if (root == null) null else FileUtilRt.getRelativePath(root, dirPath, File.separatorChar) + File.separatorChar
      val baseLocalFsUrl = Urls.newLocalFileUrl(dirPath)
      for (file in iterator) {
        if (Files.isDirectory(file)) {
          // The top call runs at level 0 and recursion happens only while level is at most 4, so
          // five nested levels below the start directory are scanned.
          if (level > 4) {
            LOG.warn("Sourcemaps are not collected in $file: deep > 4")
            continue
          }

          val newBaseUrl = baseUrl.resolve(file.fileName.toString())
          resolveSourcemaps(file, newBaseUrl, root, checkJs, checkMap, level + 1)
        }
        else {
          val fileName = file.fileName.toString()
          // With checkJs off, every kept file is treated as a map.
          if (!checkJs || fileName.endsWith(".map")) {
            // if js will be processed, process it after all maps collected
            LOG.runAndLogException {
              val map = decodeSourceMapFromFile(file, trimFileScheme, baseLocalFsUrl, strict = false)
              if (map != null) {
                // Without outFile, "app.js.map" gives the script name "app.js", which is resolved
                // against baseUrl.
                val scriptFileName = map.outFile ?: fileName.substring(0, fileName.length - ".map".length)
                val scriptUrl = baseUrl.resolve(scriptFileName)
                val scriptPath = if (dirRelativePathWithSeparator == null) null else dirRelativePathWithSeparator + scriptFileName
                list.add(baseUrl.resolve(fileName), map, scriptUrl, scriptPath, file)
              }
            }
          }
          else {
            scripts.add(file)
          }
        }
      }
    }

    if (!scripts.isEmpty()) {
      for (script in scripts) {
        LOG.runAndLogException {
          processScript(baseUrl, script)
        }
      }
    }
  }

  private fun processScript(baseUrl: Url, file: Path) {
    val mapUrl = getSourceMapUrl(file)
    // Scripts whose map URL is missing or not a data URI are not registered here.
    if (mapUrl != null && URLUtil.isDataUri(mapUrl)) {
      // it is an inline source map
      val scriptUrl = baseUrl.resolve(file.fileName.toString())
      // Stops silently if the data URI yields no content.
      val data = loadFromDataUri(mapUrl, scriptUrl) ?: return
      decodeSourceMapSafely(data, trimFileScheme, baseUrl, strict = false)?.let {
        list.add(scriptUrl, it, scriptUrl)
      }
    }
  }
}
