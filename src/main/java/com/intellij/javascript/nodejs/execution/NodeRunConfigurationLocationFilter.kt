/*
 * Collects the union of file types declared by every registered location filter and answers
 * whether a given file type is among them. The set is built lazily on first use and cached. It is
 * cleared whenever the extension point changes, so adding or removing filters takes effect on the
 * next query.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.ExtensionPointUtil
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.ClearableLazyValue

private val EP_NAME = ExtensionPointName<NodeRunConfigurationLocationFilter>("NodeJS.runConfigurationLocationFilter")
private val ALL_FILE_TYPES = ExtensionPointUtil.dropLazyValueOnChange(
  ClearableLazyValue.createAtomic {
    val destination: MutableSet<FileType> = HashSet()
    for (filter in EP_NAME.extensionList) {
      destination.addAll(filter.fileTypes)
    }
    destination
  }, EP_NAME, null)

/**
 * Returns false for every type when no filter is registered.
 */
fun acceptFileType(fileType: FileType): Boolean = ALL_FILE_TYPES.value.contains(fileType)

fun getAllRegisteredFileTypes(): Set<FileType> {
  return ALL_FILE_TYPES.value
}

/**
 * Names the file types whose files a Node.js run configuration can be created from.
 */
interface NodeRunConfigurationLocationFilter {
  /**
   * Read only when the cached set is rebuilt, so the values should stay constant while the
   * extension is loaded.
   */
  val fileTypes: Collection<FileType>
}
