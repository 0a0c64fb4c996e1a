// Stand-in for the host platform's AbstractProjectViewPane: reads project-view tree nodes out of a drag transfer.
package com.intellij.ide.projectView.impl;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.tree.TreeNode;

public abstract class AbstractProjectViewPane {
  public static final DataFlavor TREE_NODES_FLAVOR;

  static {
    try {
      TREE_NODES_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + TreeNode[].class.getName());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  public static TreeNode[] getTransferedTreeNodes(Transferable transferable) {
    if (!transferable.isDataFlavorSupported(TREE_NODES_FLAVOR)) return null;
    try {
      return (TreeNode[])transferable.getTransferData(TREE_NODES_FLAVOR);
    }
    catch (Exception e) {
      return null;
    }
  }
}
