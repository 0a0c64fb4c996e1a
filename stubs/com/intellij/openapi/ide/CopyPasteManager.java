// Stand-in for the host platform's CopyPasteManager: the IDE clipboard, kept in memory (no system clipboard here).
package com.intellij.openapi.ide;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private volatile Transferable myContents;

  public static @NotNull CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(@NotNull Transferable content) {
    myContents = content;
  }

  /** Puts the text on the clipboard. */
  public static void copyTextToClipboard(@NotNull String text) {
    getInstance().setContents(new java.awt.datatransfer.StringSelection(text));
  }

  public @Nullable Transferable getContents() {
    return myContents;
  }

  /** The clipboard content in that flavor, or null when it has none. */
  @SuppressWarnings("unchecked")
  public <T> @Nullable T getContents(@NotNull DataFlavor flavor) {
    Transferable contents = myContents;
    if (contents == null || !contents.isDataFlavorSupported(flavor)) return null;
    try {
      return (T)contents.getTransferData(flavor);
    }
    catch (Exception e) {
      return null;
    }
  }
}
