package com.intellij.javascript.library.exclude

/**
 * Compares exclude entities by the excluded URL, so sets of them can be compared.
 */
internal class JsExcludeEntityWrapper(val entity: JsExcludeEntity) {
  override fun equals(other: Any?): Boolean = other is JsExcludeEntityWrapper && entity.excludeUrl == other.entity.excludeUrl

  override fun hashCode(): Int = entity.excludeUrl.hashCode()
}
