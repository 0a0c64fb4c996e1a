package com.intellij.swagger.core.index

import com.intellij.psi.PsiFile

/**
 * A `$ref` to another file: the referenced file's URL, where the reference stands in the referring
 * file, and whether it takes the whole file (no `#/...` part).
 */
data class SwReferenceData(
  val targetFileUrl: String,
  val referenceOffsetInFile: Int,
  val referencesEntireFile: Boolean,
)

/**
 * A reference together with the file it stands in.
 */
data class SwReferenceDataWithSource(val sourcePsiFile: PsiFile, val referenceData: SwReferenceData)
