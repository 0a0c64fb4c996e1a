// Stand-in for the host platform's DocumentMarkupModel: the markup model of a document in a project, kept with the document.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one model per document in the document's user data and ignores the project, unlike the
 * platform, which keeps a separate model for each project; highlighters here keep only their
 * range, layer and renderers.
 */
public final class DocumentMarkupModel {
  private static final Key<Model> MODEL_KEY = Key.create("DocumentMarkupModel");

  private DocumentMarkupModel() {
  }

  /**
   * The document's model; without {@code create} a document that has none gets an empty model not kept with it.
   */
  public static @NotNull MarkupModel forDocument(@NotNull Document document, @Nullable Project project, boolean create) {
    Model model = document.getUserData(MODEL_KEY);
    if (model == null) {
      model = new Model(document);
      if (create) document.putUserData(MODEL_KEY, model);
    }
    return model;
  }

  private static final class Model implements MarkupModelEx {
    private final Document myDocument;
    private final List<Highlighter> myHighlighters = new CopyOnWriteArrayList<>();

    private Model(Document document) {
      myDocument = document;
    }

    @Override
    public @NotNull Document getDocument() {
      return myDocument;
    }

    @Override
    public RangeHighlighter @NotNull [] getAllHighlighters() {
      return myHighlighters.toArray(new RangeHighlighter[0]);
    }

    @Override
    public void removeHighlighter(@NotNull RangeHighlighter highlighter) {
      if (myHighlighters.remove(highlighter)) highlighter.dispose();
    }

    /**
     * The attributes key and target area are dropped, unlike the platform's highlighter, which
     * keeps both and reports them.
     */
    @Override
    public @NotNull RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, @Nullable TextAttributesKey textAttributesKey,
                                                         @NotNull com.intellij.openapi.editor.markup.HighlighterTargetArea targetArea) {
      Highlighter highlighter = new Highlighter(myDocument.createRangeMarker(startOffset, endOffset), layer);
      myHighlighters.add(highlighter);
      return highlighter;
    }

    @Override
    public @Nullable RangeHighlighterEx addPersistentLineHighlighter(@Nullable TextAttributesKey textAttributesKey, int lineNumber, int layer) {
      // The highlighter is a plain range marker over the line's offsets at this moment, unlike the
      // platform's persistent line highlighter, which stays on its line as the text changes.
      if (lineNumber < 0 || lineNumber >= Math.max(1, myDocument.getLineCount())) return null;
      int start = myDocument.getLineCount() == 0 ? 0 : myDocument.getLineStartOffset(lineNumber);
      int end = myDocument.getLineCount() == 0 ? 0 : myDocument.getLineEndOffset(lineNumber);
      Highlighter highlighter = new Highlighter(myDocument.createRangeMarker(start, end), layer);
      myHighlighters.add(highlighter);
      return highlighter;
    }

    @Override
    public boolean processRangeHighlightersOverlappingWith(int start, int end, @NotNull Processor<? super RangeHighlighterEx> processor) {
      for (Highlighter highlighter : myHighlighters) {
        if (highlighter.getStartOffset() <= end && start <= highlighter.getEndOffset() && !processor.process(highlighter)) return false;
      }
      return true;
    }
  }

  private static final class Highlighter extends UserDataHolderBase implements RangeHighlighterEx {
    private final RangeMarker myMarker;
    private final int myLayer;
    private volatile GutterIconRenderer myGutterIconRenderer;
    private volatile com.intellij.openapi.editor.markup.LineMarkerRenderer myLineMarkerRenderer;

    private Highlighter(RangeMarker marker, int layer) {
      myMarker = marker;
      myLayer = layer;
    }

    @Override
    public int getLayer() {
      return myLayer;
    }

    @Override
    public @Nullable GutterIconRenderer getGutterIconRenderer() {
      return myGutterIconRenderer;
    }

    @Override
    public void setGutterIconRenderer(@Nullable GutterIconRenderer renderer) {
      myGutterIconRenderer = renderer;
    }

    @Override
    public @Nullable com.intellij.openapi.editor.markup.LineMarkerRenderer getLineMarkerRenderer() {
      return myLineMarkerRenderer;
    }

    @Override
    public void setLineMarkerRenderer(@Nullable com.intellij.openapi.editor.markup.LineMarkerRenderer renderer) {
      myLineMarkerRenderer = renderer;
    }

    @Override
    public @NotNull Document getDocument() {
      return myMarker.getDocument();
    }

    @Override
    public boolean isValid() {
      return myMarker.isValid();
    }

    @Override
    public void setGreedyToLeft(boolean greedy) {
      myMarker.setGreedyToLeft(greedy);
    }

    @Override
    public void setGreedyToRight(boolean greedy) {
      myMarker.setGreedyToRight(greedy);
    }

    @Override
    public boolean isGreedyToLeft() {
      return myMarker.isGreedyToLeft();
    }

    @Override
    public boolean isGreedyToRight() {
      return myMarker.isGreedyToRight();
    }

    @Override
    public void dispose() {
      myMarker.dispose();
    }

    @Override
    public int getStartOffset() {
      return myMarker.getStartOffset();
    }

    @Override
    public int getEndOffset() {
      return myMarker.getEndOffset();
    }
  }
}
