// Stand-in for the host debugger framework's XFetchValueActionBase: an action over the selected value nodes of a debugger tree
// that collects their (possibly computed) texts and hands them over together.
package com.intellij.xdebugger.impl.ui.tree.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class XFetchValueActionBase extends AnAction {
  private static @NotNull List<XValueNodeImpl> getSelectedNodes(@NotNull AnActionEvent e) {
    XDebuggerTree tree = e.getData(XDebuggerTree.XDEBUGGER_TREE_KEY);
    return tree == null ? List.of() : tree.getSelectedNodes(XValueNodeImpl.class, null);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    List<XValueNodeImpl> nodes = getSelectedNodes(e);
    boolean enabled = !nodes.isEmpty();
    for (XValueNodeImpl node : nodes) {
      if (!isEnabled(e, node)) enabled = false;
    }
    e.getPresentation().setEnabled(enabled);
  }

  protected boolean isEnabled(@NotNull AnActionEvent event, @NotNull XValueNodeImpl node) {
    return node.getValuePresentation() != null;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    XDebuggerTree tree = e.getData(XDebuggerTree.XDEBUGGER_TREE_KEY);
    if (tree == null) return;
    List<XValueNodeImpl> nodes = getSelectedNodes(e);
    ValueCollector collector = new ValueCollector(tree);
    for (XValueNodeImpl node : nodes) addToCollector(nodes, node, collector);
    collector.processed = true;
    collector.finish();
  }

  /** Adds the node's text: by default its name and rendered value. */
  protected void addToCollector(@NotNull List<XValueNodeImpl> paths, @NotNull XValueNodeImpl node, @NotNull ValueCollector valueCollector) {
    StringBuilder text = new StringBuilder();
    if (node.getValuePresentation() != null) {
      node.getValuePresentation().renderValue(new com.intellij.xdebugger.impl.ui.tree.nodes.XValueTextRendererImpl(new com.intellij.ui.SimpleColoredText()) {
        @Override
        public void renderValue(@NotNull String value) {
          text.append(value);
        }

        @Override
        public void renderStringValue(@NotNull String value) {
          text.append(value);
        }
      });
    }
    valueCollector.add(text.toString());
  }

  /** Does the action with the collected texts, one a line. */
  protected abstract void handle(@NotNull Project project, @NotNull String value, @Nullable XDebuggerTree tree);

  /** Collects texts in node order; texts computed later fill the places acquired for them. */
  public final class ValueCollector {
    private final List<String> myValues = new ArrayList<>();
    private final XDebuggerTree myTree;
    private boolean processed;
    private boolean myHandled;

    public ValueCollector(@NotNull XDebuggerTree tree) {
      myTree = tree;
    }

    public synchronized void add(@NotNull String value) {
      myValues.add(value);
    }

    /** The place of a text that comes later through evaluationComplete. */
    public synchronized int acquire() {
      myValues.add(null);
      return myValues.size() - 1;
    }

    public synchronized void evaluationComplete(int index, @NotNull String value) {
      myValues.set(index, value);
      finish();
    }

    private synchronized void finish() {
      if (!processed || myHandled || myValues.contains(null)) return;
      myHandled = true;
      handle(myTree.getProject(), String.join("\n", myValues), myTree);
    }
  }
}
