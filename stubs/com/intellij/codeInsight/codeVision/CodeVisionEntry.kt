// Stand-in for the host platform's CodeVisionEntry: one lens shown by a code vision provider.
package com.intellij.codeInsight.codeVision

import javax.swing.Icon

abstract class CodeVisionEntry(
  val providerId: String,
  val icon: Icon?,
  val longPresentation: String,
)
