// Stand-in for the git plug-in's HashRange: the commits an update brought into a repository, from the old head to the new one.
package git4idea.update

import com.intellij.vcs.log.Hash

data class HashRange(val start: Hash, val end: Hash)
