package com.intellij.docker.agent.build

import java.io.File
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import java.util.LinkedHashMap
import java.util.stream.Stream
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

class DockerFilesToTransferCollector(private val baseDirectory: File, private val dockerFile: File) {
  private val dockerIgnoreFile = File(baseDirectory, ".dockerignore")
  private val ignoredDirectories: MutableSet<File> = mutableSetOf()
  private val excludedDirectories: MutableSet<File> = mutableSetOf()

  private val matchers: Map<String, DockerIgnoreMatcher> by lazy {
    LinkedHashMap<String, DockerIgnoreMatcher>().also { result ->
      if (dockerIgnoreFile.exists()) {
        FileUtils.readLines(dockerIgnoreFile, Charset.defaultCharset())
          .forEach { line ->
            line
              ?.trim { it <= ' ' }
              ?.takeIf { it.isNotBlank() }
              ?.let { FilenameUtils.normalize(it) }
              ?.let { pattern ->
                result.computeIfAbsent(pattern) { DockerIgnoreMatcher.compile(pattern) }
              }
          }
      }
    }
  }

  private val File.parents: Sequence<File>
    get() = sequence {
      var next = this@parents.parentFile
      // Stops before the base directory, so the base itself is never treated as an ignored or
      // excluded parent.
      while (next != null && next != baseDirectory) {
        yield(next)
        next = next.parentFile
      }
    }

  private fun File.isIgnored(): Boolean {
    val path: String = this.relativeTo(baseDirectory).path

    // Exclude the .
    if (path == "") {
      return false
    }

    // Don't process anything in an excluded dir.
    if (this.parents.any { it in excludedDirectories }) {
      return false
    }

    val results = matchers.values.map { it.match(path) }.toSet()

    // An EXCLUDED result keeps the file even if one of its parents is an ignored directory,
    // so the ignored parents are only checked when no matcher returned EXCLUDED.

    val isMatched = results.contains(DockerIgnoreMatcher.MatchResult.MATCHED)
    val isExcluded = results.contains(DockerIgnoreMatcher.MatchResult.EXCLUDED)

    // Remembering excluded directories lets later descendants skip matching entirely and stay
    // included.
    if (isExcluded && this.isDirectory) {
      excludedDirectories.add(this)
    }

    if (!isExcluded) {
      // Don't process anything in an ignored path
      // in this step we have 2 results: Ignore this file or nothing. And if we have Excluded result, then we don't care about this step.
      if (this.parents.any { it in ignoredDirectories }) {
        return true
      }
    }

    // If we have matched result and it is final EXCLUDED, then we won't ignore this file
    val shouldIgnore = isMatched && !isExcluded

    // Ignored directories are cached so descendants are ignored without consulting matchers,
    // unless a matcher excludes them.
    if (shouldIgnore && this.isDirectory) {
      ignoredDirectories.add(this)
    }

    return shouldIgnore
  }

  fun collectFiles(): Set<File> {
    val result = mutableSetOf<File>()
    baseDirectory.collectFilesInFolder(result)
    // make sure if for any reason dockerfile is in the baseDirectory to add it separately in case the user added it to ignore.
    result.add(dockerFile)
    if (dockerIgnoreFile.exists()) {
      result.add(dockerIgnoreFile)
    }
    return result.toSet()
  }

  private fun File.collectFilesInFolder(result: MutableSet<File>) {
    // A base that is not a readable directory yields no walked files.
    if (this.listFiles() == null) {
      return
    }

    // Patterns starting with an exclusion can re-include paths under an ignored directory, so the
    // pruning recursion is used only when no matcher is an exclusion; otherwise every path is
    // walked and checked.
    val fastMatching = matchers.values.none { it.isExclusion }
    if (fastMatching) {
      collectFilesRec(result, this)
    }
    else {
      Files.walk(this.toPath())
        .filterOther()
        .forEach { path ->
          val file = path.toFile()

          if (!file.isIgnored()) {
            if (file.isFile) {
              // A kept file inside a walked tree needs its parent directories in the set as well,
              // since ignored parents were not pruned.
              file.parents.forEach { result.add(it) }
            }
            result.add(file)
          }
        }
    }
  }

  private fun collectFilesRec(result: MutableSet<File>, file: File) {
    val path = file.toPath()
    if (!path.isOther() && !file.isIgnored()) {
      result.add(file)

      if (file.isDirectory) {
        val files = file.listFiles()
        if (files != null) {
          for (nestedFile in files) {
            collectFilesRec(result, nestedFile)
          }
        }
      }
    }
  }
}

private fun Path.isOther(): Boolean {
  // Links are not followed, so a symlink is judged by itself; "other" entries such as sockets or
  // devices are skipped.
  return Files.readAttributes(this, BasicFileAttributes::class.java, LinkOption.NOFOLLOW_LINKS).isOther
}

private fun Stream<Path>.filterOther() = this.filter { !it.isOther() }
