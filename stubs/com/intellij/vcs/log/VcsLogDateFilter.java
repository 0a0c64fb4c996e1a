// Stand-in for the version control log's VcsLogDateFilter: commits after and/or before a date.
package com.intellij.vcs.log;

import org.jetbrains.annotations.Nullable;

import java.util.Date;

public interface VcsLogDateFilter extends VcsLogFilter {
  @Nullable Date getAfter();

  @Nullable Date getBefore();
}
