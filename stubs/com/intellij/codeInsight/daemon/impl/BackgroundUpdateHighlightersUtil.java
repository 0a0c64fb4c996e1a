// Stand-in for the host platform's BackgroundUpdateHighlightersUtil: puts a pass's highlights on a document's range,
// replacing those the same pass set there before; here they are kept with the document.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackgroundUpdateHighlightersUtil {
  private static final Key<Map<Integer, List<HighlightInfo>>> HIGHLIGHTERS = Key.create("BackgroundUpdateHighlightersUtil.HIGHLIGHTERS");

  private BackgroundUpdateHighlightersUtil() {
  }

  public static void setHighlightersToEditor(@NotNull Project project, @NotNull PsiFile psiFile, @NotNull Document document,
                                             int startOffset, int endOffset, @NotNull List<? extends HighlightInfo> highlights, int group) {
    Map<Integer, List<HighlightInfo>> byGroup = document.getUserData(HIGHLIGHTERS);
    if (byGroup == null) {
      byGroup = new ConcurrentHashMap<>();
      document.putUserData(HIGHLIGHTERS, byGroup);
    }
    List<HighlightInfo> kept = new ArrayList<>();
    for (HighlightInfo info : byGroup.getOrDefault(group, List.of())) {
      if (info.endOffset <= startOffset || info.startOffset >= endOffset) kept.add(info);
    }
    kept.addAll(highlights);
    byGroup.put(group, List.copyOf(kept));
  }

  /** The highlights a pass (by its id) has put on the document. */
  public static @NotNull List<HighlightInfo> getHighlighters(@NotNull Document document, int group) {
    Map<Integer, List<HighlightInfo>> byGroup = document.getUserData(HIGHLIGHTERS);
    return byGroup == null ? List.of() : byGroup.getOrDefault(group, List.of());
  }
}
