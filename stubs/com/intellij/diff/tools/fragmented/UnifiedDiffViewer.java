// Stand-in for the host platform's UnifiedDiffViewer: the two sides in one pane (plain text areas) and their
// line changes.
package com.intellij.diff.tools.fragmented;

import com.intellij.diff.DiffContext;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.util.base.DiffViewerBase;
import com.intellij.diff.util.Side;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

public class UnifiedDiffViewer extends DiffViewerBase {
  /**
   * Both sides show in two stacked read-only text areas, where the platform viewer merges them
   * into one editor.
   */
  private final JPanel myPanel = new JPanel(new GridLayout(2, 1));
  private final JTextArea myLeft = new JTextArea();
  private final JTextArea myRight = new JTextArea();
  private final List<UnifiedDiffChange> myChanges = new ArrayList<>();

  public UnifiedDiffViewer(@NotNull DiffContext context, @NotNull DiffRequest request) {
    super(context, request);
    myLeft.setEditable(false);
    myRight.setEditable(false);
    myPanel.add(myLeft);
    myPanel.add(myRight);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  /**
   * Never null here, where the platform gives null while changes are not computed.
   */
  public @org.jetbrains.annotations.Nullable List<UnifiedDiffChange> getDiffChanges() {
    return new ArrayList<>(myChanges);
  }

  @Override
  protected void onRediff(@NotNull List<int[]> lineChanges) {
    myChanges.clear();
    for (int[] lines : lineChanges) myChanges.add(new UnifiedDiffChange(lines));
    Document left = getDocument(Side.LEFT);
    Document right = getDocument(Side.RIGHT);
    myLeft.setText(left == null ? "" : left.getText());
    myRight.setText(right == null ? "" : right.getText());
  }

  /** Copies the change from sourceSide to the other side; later changes of that side move with the lines. */
  public void replaceChange(@NotNull UnifiedDiffChange change, @NotNull Side sourceSide) {
    if (change.isSkipped()) return;
    int shift = replaceLines(change.myLines, sourceSide);
    change.markSkipped();
    int target = sourceSide.other().getIndex() * 2;
    for (UnifiedDiffChange other : myChanges) {
      if (other != change && other.myLines[target] >= change.myLines[target + 1]) {
        other.myLines[target] += shift;
        other.myLines[target + 1] += shift;
      }
    }
  }
}
