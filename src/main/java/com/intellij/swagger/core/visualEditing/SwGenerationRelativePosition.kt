package com.intellij.swagger.core.visualEditing

/**
 * Where a new node goes relative to the element whose gutter action was clicked.
 */
enum class SwGenerationRelativePosition {
  /** Before the element, in the same mapping. */
  PREVIOUS_SIBLING,

  /** Into the element's mapping value. */
  SIMPLE_CHILD,

  /** As an item of the element's sequence value. */
  COLLECTION_CHILD,
}
