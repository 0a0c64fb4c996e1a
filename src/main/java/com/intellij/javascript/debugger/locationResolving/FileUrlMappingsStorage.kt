/*
 * Keeps the mappings between script URLs and local files, indexed both by URL and by file,
 * together with the hash code of the last script seen for each URL. Every public method is
 * synchronized on the instance, so the three maps always change together. scriptFound drops or
 * detaches mappings when a URL's script appears or changes, and removeOutdatedResults drops
 * mappings whose file or file-system stamp has moved on. addMapping evicts the mappings the new
 * one dominates before storing it, and the find methods read by URL or by file.
 */
package com.intellij.javascript.debugger.locationResolving

import com.intellij.javascript.debugger.isFileMatchingScript
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.Url
import com.intellij.util.containers.MultiMap
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap
import org.jetbrains.debugger.Script

internal class FileUrlMappingsStorage {
  private val urlToScriptHashCode = Object2IntOpenHashMap<Url>()
  private val urlToFileMap = MultiMap.create<Url, FileUrlMapping>()
  private val fileToUrlMap = MultiMap.create<VirtualFile, FileUrlMapping>()

  @Synchronized
  fun scriptFound(url: Url, script: Script) {
    // A URL already seen is handled as a possible script change; a new URL instead checks its
    // existing mappings against the script.
    if (urlToScriptHashCode.containsKey(url)) {
      val scriptHashCode = urlToScriptHashCode.getInt(url)
      // The same hash code is treated as the same script, so the mappings are left untouched.
      if (scriptHashCode == script.hashCode()) {
        return
      }

      urlToScriptHashCode.put(url, script.hashCode())

      // The mappings are copied first because removeMapping changes the collection being iterated;
      // every mapping for the URL is then dropped.
      val outdatedMappings = ArrayList(urlToFileMap.get(url))
      for (outdatedMapping in outdatedMappings) {
        removeMapping(outdatedMapping)
      }
    } else {
      urlToScriptHashCode.put(url, script.hashCode())

      // On a URL's first script, a mapping whose file does not match that script loses its file
      // but keeps its URL, through a file-less copy.
      val mappingsToCheck = ArrayList(urlToFileMap.get(url))
      val mappingsToAdd = ArrayList<FileUrlMapping>()

      for (mappingToCheck in mappingsToCheck) {
        if (mappingToCheck.file != null && !isFileMatchingScript(mappingToCheck.file, script)) {
          mappingsToAdd.add(mappingToCheck.copyWithNoFile())
          removeMapping(mappingToCheck)
        }
      }

      // The copies go back in through addMapping, so each still evicts any remaining mapping it
      // dominates.
      for (mappingToAdd in mappingsToAdd) {
        addMapping(mappingToAdd)
      }
    }
  }

  @Synchronized
  fun removeOutdatedResults(url: Url, sourceContent: String?) {
    val mappingsToCheck = ArrayList(urlToFileMap.get(url))

    for (mapping in mappingsToCheck) {
      // A mapping with a file needs an unchanged file stamp and no unsaved document edits. A
      // file-less mapping needs the stored stamp to equal the VFS structure count, and its content
      // hash is checked only when sourceContent is not null.
      val fileContentIsUpToDate = if (mapping.file != null)
        (mapping.file.modificationStamp == mapping.fileOrFsModificationStamp) &&
        !FileDocumentManager.getInstance().isFileModified(mapping.file)
      else
        (VirtualFileManager.getInstance().structureModificationCount == mapping.fileOrFsModificationStamp) &&
        (sourceContent == null || sourceContent.hashCode() == mapping.contentHashCode)

      if (!fileContentIsUpToDate) {
        removeMapping(mapping)
      }
    }
  }

  /**
   * File-less mappings live only in urlToFileMap, so the file index is touched only when a file is
   * set.
   */
  private fun removeMapping(mapping: FileUrlMapping) {
    urlToFileMap.remove(mapping.url, mapping)
    if (mapping.file != null) {
      fileToUrlMap.remove(mapping.file, mapping)
    }
  }

  @Synchronized
  fun addMapping(mapping: FileUrlMapping) {
    // A mapping for the same URL, and below for the same file, is evicted when the new one
    // dominates it; mappings it does not dominate stay, so one key can hold several.
    val candidateUrlMappings = ArrayList(urlToFileMap.get(mapping.url))
    for (candidateMapping in candidateUrlMappings) {
      if (mapping.dominates(candidateMapping.file != null, candidateMapping.accuracy)) {
        removeMapping(candidateMapping)
      }
    }
    urlToFileMap.putValue(mapping.url, mapping)

    if (mapping.file != null) {
      val candidateFileMappings = ArrayList(fileToUrlMap.get(mapping.file))
      for (candidateMapping in candidateFileMappings) {
        if (mapping.dominates(candidateMapping.file != null, candidateMapping.accuracy)) {
          removeMapping(candidateMapping)
        }
      }
      fileToUrlMap.putValue(mapping.file, mapping)
    }
  }

  @Synchronized
  fun findSuitableMapping(url: Url, accuracy: SearchAccuracy): FileUrlMapping? {
    for (mapping in urlToFileMap.get(url)) {
      // A mapping qualifies only if it dominates the requested accuracy both with and without a
      // file; the first such mapping in the URL's order wins.
      if (mapping.dominates(true, accuracy) && mapping.dominates(false, accuracy)) {
        return mapping
      }
    }
    return null
  }

  @Synchronized
  fun findUrls(file: VirtualFile): List<Url> {
    var result: MutableList<Url> = ArrayList()
    // The list restarts whenever a lower accuracy appears. For example, a BY_NAME mapping followed
    // by one of lower accuracy leaves only the second URL. Mappings ranked above BY_NAME are never
    // collected, and an unknown file gives an empty list.
    var bestMatch = SearchAccuracy.BY_NAME

    for (mapping in fileToUrlMap.get(file)) {
      if (mapping.accuracy < bestMatch) {
        result = ArrayList()
        bestMatch = mapping.accuracy
      }
      if (mapping.accuracy == bestMatch) {
        result.add(mapping.url)
      }
    }

    return result
  }
}
