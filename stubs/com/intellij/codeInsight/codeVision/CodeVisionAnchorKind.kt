// Stand-in for the host platform's CodeVisionAnchorKind: where a code vision lens sits beside its range.
package com.intellij.codeInsight.codeVision

enum class CodeVisionAnchorKind {
  Top,
  Right,
  Default,
}
