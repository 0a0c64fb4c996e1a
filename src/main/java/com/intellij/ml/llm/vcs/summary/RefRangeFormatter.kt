/*
 * Formats a ref range as exclusive..inclusive, so refs main and feature give main..feature.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.vcs.log.VcsLogRangeFilter

internal object RefRangeFormatter : (VcsLogRangeFilter.RefRange) -> CharSequence {
  override fun invoke(range: VcsLogRangeFilter.RefRange): CharSequence = "${range.exclusiveRef}..${range.inclusiveRef}"
}
