package com.intellij.swagger.core.diff

import com.intellij.swagger.core.diff.model.SwModifiedElement

/**
 * Elements added in the modified version, removed from the original, and present in both (with
 * their own differences).
 */
class SwDiffResult<out T>(
  val created: Set<T>,
  val removed: Set<T>,
  val preserved: Set<SwModifiedElement<T>>,
) {
  /**
   * A single element added (when only [created] is given) or removed (when only [removed] is).
   */
  constructor(created: T?, removed: T?) : this(setOfNotNull(created), setOfNotNull(removed), emptySet())

  /**
   * The most severe change among the added, removed and preserved elements.
   */
  val modificationType: SwModificationType
    get() = listOfNotNull(
      SwModificationType.BACKWARD_INCOMPATIBLE.takeIf { removed.isNotEmpty() },
      SwModificationType.BACKWARD_COMPATIBLE.takeIf { created.isNotEmpty() },
      preserved.maxOfOrNull { it.modificationType },
    ).maxOrNull() ?: SwModificationType.NO_CHANGES

  fun hasChanges(): Boolean = modificationType != SwModificationType.NO_CHANGES

  companion object {
    /**
     * Field-level changes of one element, each kept as a preserved entry.
     */
    fun fromModifications(vararg modifications: SwModifiedElement<*>): SwDiffResult<Any?> =
      SwDiffResult(emptySet(), emptySet(), modifications.toSet())
  }
}

/**
 * Pairs the elements of both versions by [key]: keys only in [original] are removed, keys only in
 * [modified] are created, and each pair with the same key is compared by [compare]. Of several
 * elements with one key, the first is used.
 */
fun <T> calculateDiffBetween(
  original: Collection<T>,
  modified: Collection<T>,
  key: T.() -> Any?,
  compare: (T, T) -> SwModifiedElement<T>,
): SwDiffResult<T> {
  val originalByKey = LinkedHashMap<Any?, T>()
  original.forEach { originalByKey.putIfAbsent(it.key(), it) }
  val modifiedByKey = LinkedHashMap<Any?, T>()
  modified.forEach { modifiedByKey.putIfAbsent(it.key(), it) }

  val created = modifiedByKey.filterKeys { it !in originalByKey }.values.toSet()
  val removed = originalByKey.filterKeys { it !in modifiedByKey }.values.toSet()
  val preserved = originalByKey.mapNotNull { (elementKey, before) ->
    modifiedByKey[elementKey]?.let { after -> compare(before, after) }
  }.toSet()
  return SwDiffResult(created, removed, preserved)
}
