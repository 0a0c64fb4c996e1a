package com.intellij.indexing.shared.git

import com.intellij.indexing.shared.ultimate.git.GitBlobSet

/**
 * Computes the git blob hashes that a GitHashesProjectServiceWrapper hands out; the callback gets null when there
 * are none.
 */
interface GitHashesProjectServiceWrapperDriver {
  fun resolveGitHashesInBackground(callback: (GitBlobSet?) -> Unit)
}
