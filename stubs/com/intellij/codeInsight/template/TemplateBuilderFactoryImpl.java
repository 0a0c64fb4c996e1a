// Stand-in for the host platform's TemplateBuilderFactoryImpl: builds templates over PSI elements; running one writes the
// parts' texts into the editor's document and selects the first part (no template session runs here).
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class TemplateBuilderFactoryImpl {
  private static final TemplateBuilderFactoryImpl ourInstance = new TemplateBuilderFactoryImpl();

  public static @NotNull TemplateBuilderFactoryImpl getInstance() {
    return ourInstance;
  }

  public @NotNull TemplateBuilder createTemplateBuilder(@NotNull PsiElement element) {
    return new TemplateBuilder() {
      private final List<TextRange> myRanges = new ArrayList<>();
      private final List<String> myTexts = new ArrayList<>();

      @Override
      public void replaceElement(@NotNull PsiElement part, @NotNull TextRange rangeWithinElement, @NotNull String replacementText) {
        myRanges.add(rangeWithinElement.shiftRight(part.getTextRange().getStartOffset()));
        myTexts.add(replacementText);
      }

      @Override
      public void run(@NotNull Editor editor, boolean inline) {
        Document document = editor.getDocument();
        // Later parts first, so the offsets of earlier ones stay right.
        for (int i = myRanges.size() - 1; i >= 0; i--) {
          TextRange range = myRanges.get(i);
          if (!document.getText(range).equals(myTexts.get(i))) {
            document.replaceString(range.getStartOffset(), range.getEndOffset(), myTexts.get(i));
          }
        }
        if (!myRanges.isEmpty()) {
          int start = myRanges.get(0).getStartOffset();
          editor.getSelectionModel().setSelection(start, start + myTexts.get(0).length());
        }
      }
    };
  }
}
