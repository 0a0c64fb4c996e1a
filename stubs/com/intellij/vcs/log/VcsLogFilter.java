// Stand-in for the version control log's VcsLogFilter: one filter of the log (by date, path, hash, ...).
package com.intellij.vcs.log;

public interface VcsLogFilter {
}
