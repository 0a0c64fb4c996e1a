// Stand-in for the host platform's TextBlockTransferableData: extra data a copy keeps beside the copied text, under its own flavor.
package com.intellij.codeInsight.editorActions;

import java.awt.datatransfer.DataFlavor;

public interface TextBlockTransferableData {
  DataFlavor getFlavor();
}
