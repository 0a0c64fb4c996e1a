// Stand-in for the host platform's TreeSpeedSearch: typing over a tree selects the first row whose text starts with what was typed.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Function;

public class TreeSpeedSearch {
  private final JTree myTree;
  private final Function<? super TreePath, String> myPresentableStringFunction;
  private final StringBuilder myTyped = new StringBuilder();

  private TreeSpeedSearch(@NotNull JTree tree, @NotNull Function<? super TreePath, String> presentableStringFunction) {
    myTree = tree;
    myPresentableStringFunction = presentableStringFunction;
  }

  public static @NotNull TreeSpeedSearch installOn(@NotNull JTree tree,
                                                   boolean canExpand,
                                                   @NotNull Function<? super TreePath, String> presentableStringFunction) {
    // canExpand is ignored, so only rows already shown are searched; the platform's speed search
    // with canExpand set also looks inside collapsed nodes.
    TreeSpeedSearch search = new TreeSpeedSearch(tree, presentableStringFunction);
    tree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Backspace is a control character, so it is ignored and the typed text only grows until
        // Escape; the platform's speed search lets Backspace remove the last character.
        if (c == KeyEvent.VK_ESCAPE) search.myTyped.setLength(0);
        else if (!Character.isISOControl(c)) search.findAndSelect(search.myTyped.append(c).toString());
      }
    });
    return search;
  }

  /** Selects the first row whose text starts with [prefix] (ignoring case); false when none does. */
  public boolean findAndSelect(@NotNull String prefix) {
    for (int row = 0; row < myTree.getRowCount(); row++) {
      TreePath path = myTree.getPathForRow(row);
      String text = myPresentableStringFunction.apply(path);
      if (text != null && text.regionMatches(true, 0, prefix, 0, prefix.length())) {
        myTree.setSelectionPath(path);
        myTree.scrollPathToVisible(path);
        return true;
      }
    }
    return false;
  }
}
