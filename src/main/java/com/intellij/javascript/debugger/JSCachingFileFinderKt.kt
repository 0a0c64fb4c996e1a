/*
 * Heuristics that decide whether a local file really corresponds to a VM script or to given source
 * content, so that wrong candidates can be rejected. isFileMatchingScript reads the whole file to
 * count characters and newlines. It then applies a line-count check and a length check against the
 * script. isFileMatchingContent passes a one-element list to selectMostSimilarFile and treats a
 * null result as a mismatch.
 */
@file:JvmName("JSCachingFileFinderKt")

package com.intellij.javascript.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartList
import com.intellij.util.Url
import org.jetbrains.debugger.Script
import org.jetbrains.wip.WipScript
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Allowed differences between script length and file length; 0 means an exact match.
 */
private val possibleWrapperLengths = arrayOf(0, 66, 65, 67, 63, 222)

fun isFileMatchingScript(file: VirtualFile, script: Script): Boolean {
  if (file.isDirectory) return false
  if (script.line != 0) return true

  val scriptLineCount = script.endLine
  val (fileCount, newLineCount) = countLinesAndChars(file)

  if (!checkLineCount(scriptLineCount, newLineCount, file, script.url)) {
    return false
  }

  if (!checkLength(script, fileCount, file)) {
    return false
  }

  return true
}

fun isFileMatchingContent(file: VirtualFile, sourceContent: String, project: Project, url: Url): Boolean {
  if (file.isDirectory) return false

  val selectMostSimilarFile = selectMostSimilarFile(SmartList(file), sourceContent, project)
  if (selectMostSimilarFile == null) {
    LOG.debug("Incorrect file " + file.canonicalPath + " found by url {" + url + "}, sourceContent doesn't match")
  }
  return selectMostSimilarFile != null
}

private fun checkLineCount(scriptLineCount: Int, fileLineCount: Int, file: VirtualFile, url: Url): Boolean {
  // The script may end on the same line as the file's newline count or up to two lines later. For
  // example, a file with 10 newlines accepts endLine 10, 11 or 12.
  if (scriptLineCount < fileLineCount || scriptLineCount > fileLineCount + 2) {
    LOG.debug(
      "Incorrect file " + file.canonicalPath + " found by url " + url + ": script line count = " + scriptLineCount +
      ", file line count = " + fileLineCount)
    return false
  }

  return true
}

/**
 * Counts characters decoded with the file's charset rather than bytes, and returns (characters,
 * '\n' count).
 */
private fun countLinesAndChars(file: VirtualFile): Pair<Int, Int> {
  var count = 0
  var newLineCount = 0
  BufferedReader(InputStreamReader(file.inputStream, file.charset)).use { reader ->
    var c = reader.read()
    while (c != -1) {
      count++
      if (c == '\n'.code) {
        newLineCount++
      }
      c = reader.read()
    }
  }
  return Pair(count, newLineCount)
}

private fun checkLength(script: Script, fileLength: Int, file: VirtualFile): Boolean {
  // Scripts with local-file URLs skip the length check.
  if (script.url.isInLocalFileSystem) {
    return true
  }

  // length of a trailing sourceURL comment the script may carry
  val sourceParam = "\n//# sourceURL=${script.url}".length
  // Only WipScripts are length-checked. With a sourceURL comment of length 20 and a script length
  // of 120, file lengths of 100 or 101 pass, as does any difference found in
  // possibleWrapperLengths.
  if (script is WipScript &&
      !possibleWrapperLengths.contains(script.length - fileLength) &&
      (!script.hasSourceURL || (script.length - sourceParam != fileLength && script.length - sourceParam + 1 != fileLength))) {
    LOG.debug(
      "Incorrect file " + file.canonicalPath + " found by url " + script.url + ": script.length = " + script.length + ", file.length = " + file.length)
    return false
  }

  return true
}
