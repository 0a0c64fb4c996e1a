// Stand-in for the host platform's SimpleDiffRequest: a diff of two or more contents with their titles.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;

import java.util.Arrays;
import java.util.List;

/**
 * onAssigned is not passed on to the contents, unlike the platform class.
 */
public class SimpleDiffRequest extends ContentDiffRequest {
  private final String myTitle;
  private final List<DiffContent> myContents;
  private final List<String> myContentTitles;

  public SimpleDiffRequest(String title, DiffContent content1, DiffContent content2, String title1, String title2) {
    myTitle = title;
    myContents = Arrays.asList(content1, content2);
    myContentTitles = Arrays.asList(title1, title2);
  }

  @Override
  public String getTitle() {
    return myTitle;
  }

  @Override
  public List<DiffContent> getContents() {
    return myContents;
  }

  @Override
  public List<String> getContentTitles() {
    return myContentTitles;
  }

}
