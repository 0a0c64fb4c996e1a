/*
 * A Swing tree that labels its nodes through the owning task tree view and exposes the current
 * selection to IDE actions through the data provider protocol. getData answers fast keys directly.
 * For the slow PSI key it captures the selected file structures on the UI thread and returns a
 * provider that resolves them to PSI files later. The static helpers turn selection paths into
 * DefaultMutableTreeNode instances and cast their user objects, quietly dropping anything of the
 * wrong type.
 */
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.ide.CopyPasteDelegator;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsbtTree extends Tree implements DataProvider {

  private final Project myProject;
  private final CopyPasteDelegator myCopyPasteDelegator;
  private final JsbtTaskTreeView myView;

  public JsbtTree(@NotNull Project project, @NotNull TreeModel treeModel, @NotNull JsbtTaskTreeView view) {
    super(treeModel);
    myProject = project;
    // The delegator is bound to this tree as its component, and getData hands out its copy
    // provider.
    myCopyPasteDelegator = new CopyPasteDelegator(project, this);
    myView = view;
  }

  @Override
  public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Falls back to the default Swing text when the value is not a DefaultMutableTreeNode or when
    // the view returns null for it.
    if (value instanceof DefaultMutableTreeNode && myView != null) {
      final String result = myView.getPresentableName((DefaultMutableTreeNode)value);
      if (result != null) {
        return result;
      }
    }
    return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
  }

  protected boolean shouldShowBusyIconIfNeeded() {
    return true;
  }

  @Override
  @Nullable
  public Object getData(@NotNull @NonNls String dataId) {
    if (CommonDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) {
      // Only nodes whose user object is a JsbtFileStructure contribute a file, so an empty
      // selection or one holding only task nodes yields an empty array.
      return getSelectedFileStructureStream().map(struct -> struct.getBuildfile()).toArray(VirtualFile[]::new);
    }
    // Slow data is computed off the UI thread, so the selection is captured here, on the UI
    // thread, and only the PSI lookup happens in the provider.
    if (PlatformCoreDataKeys.BGT_DATA_PROVIDER.is(dataId)) {
      // The selection is collected eagerly into a list, because a lazy stream would read the tree
      // selection later, from the background thread.
      final List<JsbtFileStructure> selected = getSelectedFileStructureStream().collect(Collectors.toList());
      return (DataProvider)slowDataId -> getDataInBackground(slowDataId, selected);
    }
    if (PlatformDataKeys.COPY_PROVIDER.is(dataId)) {
      return myCopyPasteDelegator.getCopyProvider();
    }
    return null;
  }

  @Nullable
  private Object getDataInBackground(@NotNull @NonNls String dataId, @NotNull List<JsbtFileStructure> selected) {
    if (PlatformCoreDataKeys.PSI_ELEMENT_ARRAY.is(dataId)) {
      // Files that PsiManager cannot resolve are filtered out, so the array can be shorter than
      // the selection.
      return selected.stream()
        .map(struct -> PsiManager.getInstance(myProject).findFile(struct.getBuildfile()))
        .filter(Objects::nonNull)
        .toArray(PsiElement[]::new);
    }
    return null;
  }


  @NotNull
  private Stream<JsbtFileStructure> getSelectedFileStructureStream() {
    Stream<JsbtFileStructure> stream = getSelectedNodes(this).stream()
      .map(node -> getUserObject(node, JsbtFileStructure.class))
      .filter(Objects::nonNull);
    return stream;
  }

  @NotNull
  public static List<DefaultMutableTreeNode> getSelectedNodes(@NotNull JTree tree) {
    List<DefaultMutableTreeNode> list;
    // With zero or one selected row, getSelectionPath is used. For an empty selection it returns
    // null, toNode maps that to null, and createMaybeSingletonList turns the null into an empty
    // list.
    if (tree.getSelectionCount() <= 1) {
      list = ContainerUtil.createMaybeSingletonList(toNode(tree.getSelectionPath()));
      return list;
    }
    else {
      TreePath[] paths = tree.getSelectionPaths();
      if (paths == null) {
        list = Collections.emptyList();
        return list;
      }
      else {
        List<DefaultMutableTreeNode> selectedNodes = new ArrayList<>(paths.length);
        // Path components that are not DefaultMutableTreeNode instances are skipped rather than
        // added as null.
        for (TreePath path : paths) {
          DefaultMutableTreeNode treeNode = toNode(path);
          if (treeNode != null) {
            selectedNodes.add(treeNode);
          }
        }
        return selectedNodes;
      }
    }
  }

  @Nullable
  public static <T> T getUserObject(@Nullable DefaultMutableTreeNode node, @NotNull Class<T> clazz) {
    if (node == null) {
      return null;
    }
    // tryCast yields null when the user object is null or not an instance of clazz.
    return ObjectUtils.tryCast(node.getUserObject(), clazz);
  }

  @Nullable
  public static DefaultMutableTreeNode toNode(@Nullable TreePath treePath) {
    if (treePath == null) {
      return null;
    }
    return ObjectUtils.tryCast(treePath.getLastPathComponent(), DefaultMutableTreeNode.class);
  }
}
