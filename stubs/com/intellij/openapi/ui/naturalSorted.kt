// Stand-in for the platform's naturalSorted: version control paths in natural order of their paths (numbers by value).
package com.intellij.openapi.ui

import com.intellij.openapi.util.text.NaturalComparator
import com.intellij.openapi.vcs.FilePath

fun <T : FilePath> List<T>.naturalSorted(): List<T> = sortedWith(compareBy(NaturalComparator.INSTANCE) { it.path })
