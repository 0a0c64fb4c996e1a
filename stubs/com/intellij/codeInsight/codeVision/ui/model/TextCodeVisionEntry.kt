// Stand-in for the host platform's TextCodeVisionEntry: a lens showing a text (and an icon).
package com.intellij.codeInsight.codeVision.ui.model

import com.intellij.codeInsight.codeVision.CodeVisionEntry
import javax.swing.Icon

open class TextCodeVisionEntry(
  val text: String,
  providerId: String,
  icon: Icon? = null,
  longPresentation: String = text,
) : CodeVisionEntry(providerId, icon, longPresentation)
