package com.intellij.swagger.core.index

/**
 * A value found in a specification and the offset of the element it was read from; a missing
 * value reads as the empty string.
 */
class ContentWithLocation(stringValue: String?, val offset: Int) {
  val stringValue: String = stringValue.orEmpty()

  override fun equals(other: Any?): Boolean = other is ContentWithLocation && other.stringValue == stringValue && other.offset == offset

  override fun hashCode(): Int = 31 * stringValue.hashCode() + offset

  override fun toString(): String = "$stringValue@$offset"
}
