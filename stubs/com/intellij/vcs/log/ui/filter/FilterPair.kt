// Stand-in for the version control log's FilterPair: two filters set together (paths and roots).
package com.intellij.vcs.log.ui.filter

import com.intellij.vcs.log.VcsLogFilter

data class FilterPair<F1 : VcsLogFilter, F2 : VcsLogFilter>(val filter1: F1?, val filter2: F2?)
