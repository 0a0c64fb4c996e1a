// Stand-in for the version control log's VcsLogColorManager: the colours that tell a log's repository roots apart.
package com.intellij.vcs.log.ui;

public interface VcsLogColorManager {
}
