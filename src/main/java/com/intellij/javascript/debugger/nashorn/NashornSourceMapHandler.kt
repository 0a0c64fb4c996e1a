package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.SourcePosition
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.Urls
import com.intellij.xdebugger.XSourcePosition
import com.sun.jdi.Location
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.decodeSourceMapFromFile
import java.nio.file.Path
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap

/** The debug process's source map handler, made on first use; a process without one shows the scripts as they run. */
internal val NASHORN_SOURCE_MAP_HANDLER_KEY: Key<Lazy<NashornSourceMapHandler>> = Key.create("nashorn.source.map.handler")

/**
 * Maps the lines of a script that Nashorn runs through the source map beside it (`script.js.map`) to the source it was
 * generated from. Each script's map is read once.
 */
internal class NashornSourceMapHandler(private val project: Project) {
  private val sourceMaps = ConcurrentHashMap<VirtualFile, Optional<SourceMap>>()

  /** The source position of a script location, null when the script has no map or the line is not mapped. */
  fun getSourceInfo(file: VirtualFile?, location: Location): SourceInfo? {
    if (file == null) {
      return null
    }
    val sourceMap = sourceMaps.computeIfAbsent(file) { Optional.ofNullable(readSourceMap(it)) }.orElse(null) ?: return null
    // the last mapping on the line: JDI gives no column
    val entry = sourceMap.generatedMappings.get(location.lineNumber() - 1, Int.MAX_VALUE) ?: return null
    val sourceFile = LocalFileSystem.getInstance().findFileByPath(sourceMap.sources[entry.source].path) ?: return null
    return SourceInfo(sourceFile, entry.sourceLine, entry.sourceColumn)
  }

  /**
   * The line of a generated script that a source position maps to, through the maps read so far and those of the scripts
   * beside the source (a breakpoint is set before any frame reads them); null when none of them names the position's file.
   */
  fun getGeneratedPosition(position: XSourcePosition?): SourcePosition? {
    if (position == null) {
      return null
    }
    position.file.parent?.children?.filter { it.parent.findChild("${it.name}.map") != null }?.forEach { script ->
      sourceMaps.computeIfAbsent(script) { Optional.ofNullable(readSourceMap(it)) }
    }
    for ((file, sourceMap) in sourceMaps) {
      val map = sourceMap.orElse(null) ?: continue
      val sourceIndex = map.sources.indexOfFirst { it.path == position.file.path }
      if (sourceIndex < 0) {
        continue
      }
      val entry = map.findSourceMappings(sourceIndex).get(position.line, Int.MAX_VALUE) ?: continue
      val psiFile = ReadAction.compute<PsiFile?, RuntimeException> { PsiManager.getInstance(project).findFile(file) } ?: continue
      return SourcePosition.createFromLine(psiFile, entry.generatedLine)
    }
    return null
  }

  private fun readSourceMap(file: VirtualFile): SourceMap? {
    val mapFile = file.parent?.findChild("${file.name}.map") ?: return null
    return decodeSourceMapFromFile(Path.of(mapFile.path), true, Urls.newLocalFileUrl(file.parent))
  }
}
