// Stand-in for the host platform's ContentDiffRequest: a diff request of contents with their titles.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;

import java.util.List;

public abstract class ContentDiffRequest extends DiffRequest {
  public abstract List<DiffContent> getContents();

  public abstract List<String> getContentTitles();
}
