/*
 * Maps references to external definitions onto flat names that do not collide, so their objects
 * can be inlined under readable pointers. Each ReferenceData gets one cached NameMapping, built
 * from the last segment of its target path or, failing that, from the target file name. Names for
 * files other than topLevelFile are reserved in a shared set, so later references get numbered
 * variants.
 */
package com.intellij.swagger.core.ui

import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile

/**
 * This class is used for building flattened json pointers and JSONPaths for inlined objects
 * based of external referenced objects
 */
internal class NameSuggester(knownNames: Collection<String>, private val topLevelFile: VirtualFile) {
  /**
   * Known names are reserved and cannot be used twice for conflict resolving
   */
  private val allKnownNames: MutableSet<String> = knownNames.toMutableSet()
  /**
   * Cache keyed by reference; LinkedHashMap keeps mappings in creation order.
   */
  private val nameMappings: MutableMap<ReferenceData, NameMapping> = LinkedHashMap()

  /**
   * Repeated calls with an equal ReferenceData return the same mapping, so a name is reserved only
   * once per reference.
   */
  internal fun createNameMapping(referenceData: ReferenceData): NameMapping {
    val existingMapping = nameMappings[referenceData]
    if (existingMapping != null) return existingMapping
    val nameMapping = doCreateNameMapping(referenceData)
    nameMappings[referenceData] = nameMapping
    return nameMapping
  }

  private fun doCreateNameMapping(referenceData: ReferenceData): NameMapping {
    val pathSegments = referenceData.targetPath.split("/")
    val originalObjectOrFileName = getOriginalDefinitionName(pathSegments, referenceData)

    val uniqueName = suggestUniqueName(referenceData, originalObjectOrFileName)
    return NameMapping(
      referenceData.targetPath,
      pathSegments,
      originalObjectOrFileName,
      uniqueName
    )
  }

  /**
   * References into topLevelFile keep their name unreserved; others try name, name_1, name_2 and
   * so on until allKnownNames.add succeeds, which also reserves it. With "Pet" already known, an
   * external "Pet" becomes "Pet_1".
   */
  private fun suggestUniqueName(referenceData: ReferenceData, originalObjectOrFileName: String): String =
    if (referenceData.targetFile == topLevelFile) originalObjectOrFileName
    else sequenceOf(originalObjectOrFileName)
      .plus(generateSequence(1, Int::inc).map { "${originalObjectOrFileName}_$it" })
      .first(allKnownNames::add)

  private fun getOriginalDefinitionName(pathSegments: List<String>, referenceData: ReferenceData): String {
    val lastSegment = pathSegments.lastOrNull()
    // An empty last segment (empty path or trailing slash) falls back to the file name, e.g.
    // "pet.yaml" gives "pet".
    if (lastSegment.isNullOrEmpty()) return FileUtil.getNameWithoutExtension(referenceData.targetFile.name)
    return pathSegments.last()
  }

  /**
   * Returns null for a null or never-mapped reference.
   */
  internal fun getNameForReference(referenceData: ReferenceData?): NameMapping? = nameMappings[referenceData]
}
