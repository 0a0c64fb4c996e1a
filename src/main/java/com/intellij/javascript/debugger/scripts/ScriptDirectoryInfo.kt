/*
 * Builds and prunes the tree of loaded scripts shown in the Scripts tab. splitUrl turns a URL into
 * path segments; addEntry walks down from a directory node along those segments, creating
 * ScriptDirectoryInfo nodes as needed, and puts a FileInfo leaf at the last segment; removeEntry
 * walks the same segments, drops the leaf and then removes emptied directories. Both build the
 * leaf key the same way, adding a one-based line and column when the script starts after line zero
 * and its own URL is being placed, so an add and a later remove meet the same entry.
 */
package com.intellij.javascript.debugger.scripts

import com.google.common.base.CharMatcher
import com.google.common.base.Splitter
import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PlatformIcons
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.containers.ContainerUtil
import org.jetbrains.debugger.Script
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

/**
 * Splits on both slash and backslash and drops empty pieces, so "/a//b/" gives "a" and "b".
 */
private val PATH_SPLITTER = Splitter.on(CharMatcher.anyOf("/\\")).omitEmptyStrings()

internal fun removeEntry(script: Script, url: Url, directoryInfo: ScriptDirectoryInfo?) {
  var child: ScriptDirectoryInfo? = directoryInfo
  val path = splitUrl(url)
  var childIndex = 0
  // Collects each directory passed on the way down, top first, so empty ones can be pruned
  // afterwards.
  val parents = SmartList<ScriptDirectoryInfo>()
  while (true) {
    val name = path[childIndex++]
    if (path.size == childIndex) {
      child?.childNameToInfo?.remove(if (script.line > 0 && script.url == url) "${name}:${script.line + 1}:${script.column + 1}" else name)
      // Walks from the deepest directory upward, so a directory emptied by removing its child is
      // checked after that removal.
      for (i in parents.size - 1 downTo 1) {
        val parent = parents[i]
        if (!parent.hasChildren()) {
          parents[i - 1].childNameToInfo.remove(parent.name)
        }
      }
      return
    }
    else {
      // A missing segment, or one that is a file rather than a directory, ends the removal without
      // changes.
      child = child?.childNameToInfo?.get(name) as? ScriptDirectoryInfo ?: return
      parents.add(child)
    }
  }
}

fun addEntry(script: Script, url: Url, parentInfo: ScriptDirectoryInfo, file: VirtualFile?) {
  var parent = parentInfo
  // Directories created below a library root get the library folder icon; all others get the plain
  // folder icon.
  val directoryIcon = if (parent.icon === PlatformIcons.LIBRARY_ICON || parent.icon === AllIcons.Nodes.PpLibFolder) {
    AllIcons.Nodes.PpLibFolder
  }
  else {
    PlatformIcons.FOLDER_ICON
  }

  val path = splitUrl(url)
  if (path.isEmpty()) {
    return
  }

  var prependSlash = false
  val urlBuilder = StringBuilder()
  var i = 0
  while (true) {
    var name = path[i]
    if (prependSlash) {
      urlBuilder.append('/')
    }
    else {
      prependSlash = true
    }

    if (path.size - 1 == i) {
      if (script.line > 0 && script.url == url) {
        name = "${name}:${script.line + 1}:${script.column + 1}"
      }

      var fileInfo = parent.childNameToInfo.get(name)
      if (fileInfo == null) {
        fileInfo = FileInfo(name, url, SmartList(script))
        file?.let {
          fileInfo._icon = it.fileType.icon
        }
        parent.childNameToInfo[name] = fileInfo
      }
      else {
        // A mismatch is only logged; the existing entry is still updated below.
        if (fileInfo.url.trimParameters() != url.trimParameters()) {
          LOG.error("fileInfo.url: ${fileInfo.url}, url: $url")
        }

        // If a directory already uses the leaf name, the script goes into that directory as a file
        // of the same name.
        if (fileInfo is ScriptDirectoryInfo) {
          fileInfo.childNameToInfo.put(fileInfo.name, FileInfo(fileInfo.name, fileInfo.url, SmartList(script)))
        }
        else {
          fileInfo.addScript(script)
        }
      }
      break
    }

    urlBuilder.append(name)
    val fileInfo = parent.childNameToInfo.get(name)
    // A file found where a directory is needed is replaced by a new directory of the same name
    // that keeps the file as its child.
    var child = fileInfo as? ScriptDirectoryInfo
    if (child == null) {
      val url1 = Urls.newFromIdea(urlBuilder)
      child = ScriptDirectoryInfo(name, url1, directoryIcon)
      if (fileInfo != null) {
        child.childNameToInfo.put(name, fileInfo)
      }
      parent.childNameToInfo[name] = child
    }
    parent = child
    i++
  }
}

private fun splitUrl(url: Url): List<String> {
  val path = url.path
  val result = if (path == "/") {
    mutableListOf<String>("${url.scheme!!}://${url.authority}")
  }
  else {
    val strings = PATH_SPLITTER.split(path)
    // Without an authority the first segment carries the scheme or the leading slash
    if (url.authority == null) {
      val list = ContainerUtil.newArrayList(strings)
      if (list.isEmpty()) {
        LOG.warn("url: ${url.toExternalForm()}, path: $path")
      }
      when {
        // With no authority, the scheme is joined to the first piece with ':'; otherwise a local
        // absolute path keeps its leading slash on it.
        url.scheme != null -> list[0] = "${url.scheme!!}:${list[0]}"
        url.isInLocalFileSystem && StringUtil.startsWithChar(path, '/') -> list[0] = "/${list[0]}"
      }

      list
    }
    else {
      val list = mutableListOf<String>("${url.scheme!!}://${url.authority}")
      ContainerUtil.addAll(list, strings)
      list
    }
  }

  // A path ending in '/' gets a "(program)" leaf so the script still has a file node.
  if (path.endsWith('/') && url.parameters == null) {
    result.add("(program)")
  }

  // Query parameters become part of the last segment unless the path is a .js or .dart file
  if (url.parameters != null && !path.endsWith(".js") && !path.endsWith(".dart")) {
    val lastIndex = result.size - 1
    // When only the host segment exists, the parameters become their own segment instead of being
    // glued onto the host.
    if (lastIndex == 0 && url.authority != null) {
      result.add(url.parameters!!)
    }
    else {
      result[lastIndex] = "${result[lastIndex]}${url.parameters!!}"
    }
  }
  return result
}

private val LOG = Logger.getInstance(ScriptDirectoryInfo::class.java)

/**
 * A directory of the Scripts tab: its children by name, files and directories alike.
 */
open class ScriptDirectoryInfo(name: String, url: Url, icon: Icon? = PlatformIcons.FOLDER_ICON) : FileInfo(name, url, SmartList()) {
  // Concurrent map, so children can be added and removed from different threads while the tree is
  // read.
  val childNameToInfo: MutableMap<String, FileInfo> = ConcurrentHashMap()

  // The icon is passed on through the inherited _icon field.
  init {
    _icon = icon
  }

  override val isFile: Boolean
    get() = false

  fun hasChildren(): Boolean = childNameToInfo.isNotEmpty()

  open fun addChild(script: Script, url: Url) {
    addEntry(script, url, this, null)
  }

  fun removeChild(script: Script, url: Url) {
    removeEntry(script, url, this)
  }
}
