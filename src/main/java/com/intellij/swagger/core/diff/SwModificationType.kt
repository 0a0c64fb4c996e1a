package com.intellij.swagger.core.diff

/**
 * How a change affects clients of the specification, from harmless to breaking; the order of the
 * entries is their severity.
 */
enum class SwModificationType {
  NO_CHANGES,
  BACKWARD_COMPATIBLE,
  DEPRECATION,
  CONDITIONAL_BACKWARD_INCOMPATIBLE,
  BACKWARD_INCOMPATIBLE;

  fun isEqualOrHigher(other: SwModificationType): Boolean = this >= other
}
