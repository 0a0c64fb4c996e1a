/*
 * Runs as a cancellable background task that reads a source map's raw JSON, embeds the text of
 * every listed source, and writes the result as a new file beside the map. The decoded SourceMap
 * is used only to find each source file by index. The raw JSON map is what gets extended and
 * serialized, so both must list sources in the same order. Results are reported through the shared
 * notification group.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.sourcemap.visualizer.getSourceFile
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.Nls
import org.jetbrains.debugger.sourcemap.SourceMap
import java.io.File
import java.io.InputStreamReader

internal class AddSourceContentsActionPerformClosure(
  private val project: Project,
  private val file: VirtualFile,
  private val sourceMap: SourceMap,
  title: @Nls(capitalization = Nls.Capitalization.Title) String,
) : Task.Backgroundable(project, title, true) {
  override fun run(indicator: ProgressIndicator) {
    // Pretty printing keeps the written JSON readable, and disabling HTML escaping leaves
    // characters such as < and > in source text as they are.
    val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    val reader = InputStreamReader(file.inputStream, Charsets.UTF_8)
    @Suppress("UNCHECKED_CAST")
    val map = gson.fromJson(reader, MutableMap::class.java) as MutableMap<String, Any?>
    reader.close()

    // A map that already embeds contents is left untouched, and the user is only notified.
    if (map.containsKey("sourcesContent")) {
      NOTIFICATION_GROUP.createNotification(JSDebuggerBundle.message("js.scripts.visualize.action.add.content.notification"), MessageType.INFO)
        .notify(project)
      return
    }

    val sources = map.get("sources")!! as List<String>

    // Contents are built per index of the JSON sources list, reading the file the decoded map
    // resolves at the same index, so the new list lines up entry for entry with sources.
    val sourcesContent = sources.indices.map {
      indicator.checkCanceled()
      VfsUtilCore.loadText(getSourceFile(sourceMap.sources[it])!!)
    }
    // Last cancellation check before the map is changed and the file is written.
    indicator.checkCanceled()
    map.put("sourcesContent", sourcesContent)

    val path = file.getPath()
    // A path with no ".map", such as out.json, simply becomes out.json.source.map.
    val index = path.lastIndexOf(".map")
    // the result is written next to the map, with ".map" replaced by ".source.map"
    val outFile = File("${(if (index > -1) path.substring(0, index) else path)}.source.map")
    outFile.outputStream().writer().use {
      gson.toJson(map, it)
    }
    // Refreshing makes the newly written file visible in the virtual file system.
    LocalFileSystem.getInstance().refreshAndFindFileByIoFile(outFile)
    NOTIFICATION_GROUP.createNotification(JSDebuggerBundle.message("js.scripts.visualize.action.add.content.notification.created", outFile.getName()), MessageType.INFO)
      .notify(project)
  }
}
