/*
 * Decides whether items dragged onto a diagram may be dropped there and, on drop, turns them into
 * diagram elements. The builder's diagram provider supplies an optional drag-and-drop provider,
 * and without one every drag and drop is rejected. Both dragEnter and drop read the payload
 * through getValues, which unwraps project-view tree nodes or reads the IDE's own drag flavor,
 * then ask the provider which values it accepts.
 */
package com.intellij.uml.dnd;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.actions.DiagramDefaultAddElementAction;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.ide.dnd.DnDEventImpl;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UmlDnDSupport extends DropTargetAdapter {

  @NotNull
  private final DiagramBuilder myBuilder;
  /**
   * Null when the diagram provider offers no drag-and-drop support; dragEnter and drop both check
   * it before use.
   */
  @Nullable
  private final DiagramDnDProvider<?> myDnDProvider;

  public UmlDnDSupport(@NotNull DiagramBuilder builder) {
    myBuilder = builder;
    myDnDProvider = builder.getProvider().getExtras().getDnDProvider();
  }

  @Override
  public void dragEnter(@NotNull DropTargetDragEvent event) {
    Object[] values = myDnDProvider != null ? getValues(event.getTransferable()) : ArrayUtil.EMPTY_OBJECT_ARRAY;
    // All-or-nothing: an empty payload or a single value the provider refuses rejects the whole
    // drag, so dragging three items where one is refused shows no drop cursor.
    if (values.length == 0) {
      event.rejectDrag();
    }
    else {
      for (Object o : values) {
        if (!myDnDProvider.isAcceptedForDnD(o, myBuilder.getProject())) {
          event.rejectDrag();
          return;
        }
      }

      event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    }
  }

  /**
   * Never returns null; any exception while reading the transferable yields an empty array, since
   * values is assigned only after a read succeeds.
   */
  private static Object @NotNull [] getValues(@NotNull Transferable transferable) {
    Object[] values = ArrayUtilRt.EMPTY_OBJECT_ARRAY;

    try {
      TreeNode[] transferedTreeNodes = AbstractProjectViewPane.getTransferedTreeNodes(transferable);
      if (transferedTreeNodes != null) {
        ArrayList<Object> vals = new ArrayList<>();
        for (TreeNode treeNode : transferedTreeNodes) {
          AbstractTreeNode<?> node = TreeUtil.getAbstractTreeNode(treeNode);
          // Tree nodes that are not project-view nodes are skipped rather than failing the whole
          // read.
          if (node == null) continue;
          vals.add(node.getValue());
        }

        values = ArrayUtil.toObjectArray(vals);
      }
      else {
        Object obj = transferable.getTransferData(DnDEventImpl.ourDataFlavor);
        if (obj instanceof Object[]) {
          values = (Object[])obj;
        }
      }
    }
    catch (Exception ignored) {
    }
    return values;
  }

  @Override
  public void drop(@NotNull DropTargetDropEvent event) {
    if (myDnDProvider == null) {
      event.rejectDrop();
      return;
    }
    Project project = myBuilder.getProject();

    Object[] valuesToDrop = getValues(event.getTransferable());

    // Unlike dragEnter, refused values are only filtered out here; each accepted value may wrap to
    // several model objects and null or empty wrappings vanish, so two accepted values wrapping to
    // two and zero objects add two elements.
    List<Object> newElementsForDataModel = Arrays.stream(valuesToDrop)
      .filter(it -> myDnDProvider.isAcceptedForDnD(it, project))
      .map(it -> myDnDProvider.wrapToModelObject(it, project))
      .filter(it -> it != null && it.length > 0)
      .flatMap(it -> Arrays.stream(it))
      .collect(Collectors.toList());
    if (!newElementsForDataModel.isEmpty()) {
      DiagramDefaultAddElementAction.addElements(myBuilder, newElementsForDataModel);
    }
    // Reported as complete even when the list was empty and nothing was added.
    event.dropComplete(true);
  }
}
