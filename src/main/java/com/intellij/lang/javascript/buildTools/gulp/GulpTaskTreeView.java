/*
 * Shows gulpfiles and their tasks in a tree, where each buildfile node gets one leaf per task, or
 * a single grayed placeholder string when it has none. Each node's user object is a
 * GulpfileStructure, a GulpTask or that placeholder, and every override dispatches on which one it
 * finds to sort, draw, persist, run or navigate. Sorting keeps task nodes ahead of all other nodes
 * and orders tasks either by name or by their index in the owning structure's task list. A
 * selection becomes a runnable task set only when every chosen node belongs to the same gulpfile.
 */
package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtSortingMode;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskSet;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskTreeView;
import com.intellij.lang.javascript.buildTools.gulp.codeInsight.GulpfilePsiStructure;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import icons.JavaScriptLanguageIcons;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GulpTaskTreeView extends JsbtTaskTreeView {
  public GulpTaskTreeView(final @NotNull GulpService service, final @NotNull Project project, final @Nullable String layoutPlace) {
    super(service, project, layoutPlace);
  }

  @Override
  protected void addBuildfileChildren(final @NotNull DefaultMutableTreeNode buildfileTreeNode,
                                      final @NotNull JsbtFileStructure _structure) {
    GulpfileStructure structure = (GulpfileStructure)_structure;
    for (GulpTask task : structure.getTasks()) {
      // Passing false for allowsChildren makes each task node a leaf.
      DefaultMutableTreeNode taskNode = new DefaultMutableTreeNode(task, false);
      buildfileTreeNode.add(taskNode);
    }
    // The placeholder node stores the localized message string itself, and customizeCell
    // recognizes it by comparing against the same message.
    if (structure.getTasks().isEmpty()) {
      buildfileTreeNode.add(new DefaultMutableTreeNode(JavaScriptBundle.message("buildTools.no.tasks.found"), false));
    }
  }

  @Override
  protected int compareNodes(final @NotNull DefaultMutableTreeNode node1,
                             final @NotNull DefaultMutableTreeNode node2,
                             final @NotNull JsbtSortingMode sortingMode) {
    GulpTask task1 = GulpTask.getUserObject(node1);
    GulpTask task2 = GulpTask.getUserObject(node2);
    // Nodes without a task, such as the placeholder, sort after tasks; with task1 null and task2
    // set the result is 1, so node1 goes later.
    if (task1 == null || task2 == null) {
      if (task1 == null && task2 == null) {
        return 0;
      }
      //task always first
      return task1 == null ? 1 : -1;
    }
    if (sortingMode == JsbtSortingMode.NAME) {
      return task1.getName().compareTo(task2.getName());
    }
    else { //DEFINITION_ORDER
      // Both operands are list indices, so the difference cannot overflow; a task absent from its
      // structure's list gets -1 and sorts first.
      return getPosition(task1) - getPosition(task2);
    }
  }

  private static int getPosition(final @NotNull GulpTask task) {
    // indexOf is a linear scan, so each comparison costs time proportional to the number of tasks
    // in the file.
    return task.getStructure().getTasks().indexOf(task);
  }

  @Override
  protected boolean hasTaskNodes(final @NotNull DefaultMutableTreeNode buildfileTreeNode) {
    int childCount = buildfileTreeNode.getChildCount();
    for (int i = 0; i < childCount; i++) {
      DefaultMutableTreeNode childNode = ObjectUtils.tryCast(buildfileTreeNode.getChildAt(i), DefaultMutableTreeNode.class);
      GulpTask task = GulpTask.getUserObject(childNode);
      // Returns at the first child that holds a task, so a buildfile showing only the placeholder
      // reports false.
      if (task != null) return true;
    }
    return false;
  }

  @Override
  protected void customizeCell(final @NotNull Project project,
                               final @NotNull ColoredTreeCellRenderer renderer,
                               final @NotNull DefaultMutableTreeNode node) {
    GulpfileStructure structure = GulpfileStructure.getUserObject(node);
    if (structure != null) {
      renderer.setIcon(JavaScriptLanguageIcons.BuildTools.Gulp16);
      renderer.setIconOnTheRight(false);
      renderer.append(structure.getPresentablePath());
    }
    else if (JavaScriptBundle.message("buildTools.no.tasks.found").equals(node.getUserObject())) {
      renderer.append(JavaScriptBundle.message("buildTools.no.tasks.found"), SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
    else {
      GulpTask task = GulpTask.getUserObject(node);
      if (task != null) {
        renderer.setIcon(IconManager.getInstance().getPlatformIcon(PlatformIcons.Local));
        List<String> dependencies = task.getDependencies();
        SimpleTextAttributes nameAttr = SimpleTextAttributes.REGULAR_ATTRIBUTES;
        // The task named "default" is drawn bold; it is also the task name used when a whole
        // gulpfile node is selected for running.
        if ("default".equals(task.getName())) {
          nameAttr = SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES;
        }
        renderer.append(task.getName(), nameAttr);
        // Dependencies follow two spaces in small gray text joined by ", ", so a task "build" with
        // dependencies clean and lint shows as "build  clean, lint".
        if (!dependencies.isEmpty()) {
          renderer.append("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
          renderer.append(StringUtil.join(dependencies , ", "), SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES);
        }
      }
    }
  }

  @Override
  protected @Nullable String getPersistentId(@NotNull DefaultMutableTreeNode node) {
    GulpfileStructure structure = GulpfileStructure.getUserObject(node);
    if (structure != null) {
      // Gulpfile nodes are keyed by file path and task nodes by task name; the placeholder has no
      // id and yields null.
      return structure.getBuildfile().getPath();
    }
    else {
      final GulpTask task = GulpTask.getUserObject(node);
      return task != null ? task.getName() : null;
    }
  }

  @Override
  protected String getPresentableTaskName(@NotNull DefaultMutableTreeNode node) {
    final GulpTask task = GulpTask.getUserObject(node);
    return task != null ? task.getName() : null;
  }

  @Override
  protected @Nullable JsbtTaskSet createTaskSetFromSelectedNodes() {
    // Selecting tasks "build" and "test" from one gulpfile yields that structure with [build,
    // test]; selecting a gulpfile node and its own "default" task yields [default] once.
    List<DefaultMutableTreeNode> nodes = getSelectedNodes();
    if (nodes.isEmpty()) return null;
    GulpfileStructure resultStructure = null;
    List<String> tasks = new SmartList<>();
    for (DefaultMutableTreeNode node : nodes) {
      GulpfileStructure structure = GulpfileStructure.getUserObject(node);
      String task;
      // A selected gulpfile node stands for its "default" task.
      if (structure != null) {
        task = "default";
      }
      else {
        GulpTask t = GulpTask.getUserObject(node);
        if (t != null) {
          structure = t.getStructure();
          task = t.getName();
        }
        else {
          // A single selected node that is neither a gulpfile nor a task, such as the placeholder,
          // cancels the whole set.
          return null;
        }
      }
      // Nodes from two different gulpfiles cannot be combined into one run, so the whole selection
      // is rejected.
      if (resultStructure != null && !resultStructure.equals(structure)) {
        return null;
      }
      resultStructure = structure;
      // Duplicates are dropped while keeping the order in which tasks were first seen.
      if (!tasks.contains(task)) {
        tasks.add(task);
      }
    }
    if (resultStructure == null) return null;
    return new JsbtTaskSet(resultStructure, tasks);
  }

  @Override
  protected @Nullable Navigatable createJumpToSourceDescriptor(final @NotNull Project project, final @NotNull DefaultMutableTreeNode node) {
    GulpTask task = GulpTask.getUserObject(node);
    if (task != null) {
      VirtualFile virtualGulpfile = task.getStructure().getGulpfile();
      // A deleted or invalid gulpfile gives no navigation target instead of a lookup on a dead
      // file.
      if (!virtualGulpfile.isValid()) {
        return null;
      }
      PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualGulpfile);
      if (psiFile instanceof JSFile) {
        GulpfilePsiStructure psiStructure = GulpfilePsiStructure.get((JSFile)psiFile);
        // Finds the call expression that defines the task by name; it is null when the file no
        // longer contains a matching definition.
        JSCallExpression callExpression = psiStructure.getPsiByName(task.getName());
        if (callExpression != null) {
          Location location = PsiLocation.fromPsiElement(callExpression);
          if (location != null) {
            return location.getOpenFileDescriptor();
          }
        }
      }
    }
    return null;
  }

}
