// Stand-in for the version control plug-in's FileStatus: the change state of a file and its colour.
package com.intellij.openapi.vcs;

import java.awt.Color;

public final class FileStatus {
  public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED", null);
  public static final FileStatus ADDED = new FileStatus("ADDED", new Color(0x629755));
  public static final FileStatus MODIFIED = new FileStatus("MODIFIED", new Color(0x6897BB));
  public static final FileStatus DELETED = new FileStatus("DELETED", new Color(0x6C6C6C));

  private final String myId;
  private final Color myColor;

  private FileStatus(String id, Color color) {
    myId = id;
    myColor = color;
  }

  public String getId() {
    return myId;
  }

  public Color getColor() {
    return myColor;
  }

  @Override
  public String toString() {
    return myId;
  }
}
