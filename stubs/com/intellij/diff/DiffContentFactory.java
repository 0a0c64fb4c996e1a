// Stand-in for the host platform's DiffContentFactory: makes the sides of a diff from texts.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

public class DiffContentFactory {
  private static final DiffContentFactory INSTANCE = new DiffContentFactory();

  public static DiffContentFactory getInstance() {
    return INSTANCE;
  }

  public DiffContent createEmpty() {
    return content("", null);
  }

  public DiffContent create(Project project, String text, FileType type, boolean respectLineSeparators) {
    return content(text, type);
  }

  private static DiffContent content(String text, FileType type) {
    return new DiffContent() {
      @Override
      public FileType getContentType() {
        return type;
      }

      @Override
      public String getText() {
        return text;
      }
    };
  }
}
