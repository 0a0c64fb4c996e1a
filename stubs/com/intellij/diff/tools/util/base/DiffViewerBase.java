// Stand-in for the host platform's DiffViewerBase: a viewer of a two-sided content request that recomputes its line
// changes on rediff (java-diff-utils compares the lines) and copies a change from one side to the other.
package com.intellij.diff.tools.util.base;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.intellij.diff.DiffContext;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.util.text.LineOffsets;
import com.intellij.diff.tools.util.text.LineOffsetsUtil;
import com.intellij.diff.util.Side;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public abstract class DiffViewerBase implements FrameDiffTool.DiffViewer {
  protected final @NotNull DiffContext myContext;
  protected final @NotNull DiffRequest myRequest;

  protected DiffViewerBase(@NotNull DiffContext context, @NotNull DiffRequest request) {
    myContext = context;
    myRequest = request;
  }

  public @NotNull DiffContext getContext() {
    return myContext;
  }

  public @NotNull DiffRequest getRequest() {
    return myRequest;
  }

  @Override
  public @NotNull FrameDiffTool.ToolbarComponents init() {
    rediff(true);
    FrameDiffTool.ToolbarComponents components = new FrameDiffTool.ToolbarComponents();
    components.toolbarActions = new ArrayList<>();
    return components;
  }

  /** Recomputes the changes between the sides and refreshes the component. */
  public void rediff(boolean trySync) {
    onRediff(computeLineChanges());
  }

  protected abstract void onRediff(@NotNull List<int[]> lineChanges);

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return null;
  }

  @Override
  public void dispose() {
  }

  /** The document of the side; null when the side has none. */
  protected @Nullable Document getDocument(@NotNull Side side) {
    if (!(myRequest instanceof ContentDiffRequest)) return null;
    List<DiffContent> contents = ((ContentDiffRequest)myRequest).getContents();
    return contents.get(side.getIndex()) instanceof DocumentContent content ? content.getDocument() : null;
  }

  /** The changed line ranges as {startLeft, endLeft, startRight, endRight}, end lines exclusive. */
  private @NotNull List<int[]> computeLineChanges() {
    List<int[]> result = new ArrayList<>();
    Document left = getDocument(Side.LEFT);
    Document right = getDocument(Side.RIGHT);
    if (left == null || right == null) return result;
    for (AbstractDelta<String> delta : DiffUtils.diff(lines(left.getText()), lines(right.getText())).getDeltas()) {
      int start1 = delta.getSource().getPosition();
      int start2 = delta.getTarget().getPosition();
      result.add(new int[]{start1, start1 + delta.getSource().size(), start2, start2 + delta.getTarget().size()});
    }
    return result;
  }

  /**
   * Replaces the lines of the other side with the lines of sourceSide and returns how many lines the other side
   * gained (negative when it lost lines). The lines are {startLeft, endLeft, startRight, endRight}.
   */
  protected int replaceLines(int @NotNull [] lines, @NotNull Side sourceSide) {
    Side targetSide = sourceSide.other();
    Document source = getDocument(sourceSide);
    Document target = getDocument(targetSide);
    if (source == null || target == null) return 0;
    int sourceStart = lines[sourceSide.getIndex() * 2];
    int sourceEnd = lines[sourceSide.getIndex() * 2 + 1];
    int targetStart = lines[targetSide.getIndex() * 2];
    int targetEnd = lines[targetSide.getIndex() * 2 + 1];
    String text = source.getText().substring(offset(source.getText(), sourceStart), offset(source.getText(), sourceEnd));
    target.replaceString(offset(target.getText(), targetStart), offset(target.getText(), targetEnd), text);
    return (sourceEnd - sourceStart) - (targetEnd - targetStart);
  }

  private static int offset(@NotNull String text, int line) {
    LineOffsets offsets = LineOffsetsUtil.create(text);
    return line >= offsets.getLineCount() ? text.length() : offsets.getLineStart(line);
  }

  /** The lines of the text, each with its line break. */
  private static @NotNull List<String> lines(@NotNull String text) {
    List<String> lines = new ArrayList<>();
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        lines.add(text.substring(start, i + 1));
        start = i + 1;
      }
    }
    if (start < text.length()) lines.add(text.substring(start));
    return lines;
  }
}
