// Stand-in for the host platform's DnDEventImpl: the IDE's own drag-and-drop event and its data flavor.
package com.intellij.ide.dnd;

import java.awt.datatransfer.DataFlavor;

public class DnDEventImpl {
  public static final DataFlavor ourDataFlavor;

  static {
    try {
      ourDataFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Object.class.getName());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
