// Stand-in for the host platform's TemplateBuilderImpl: marks ranges of a file as the variables of an inline live template.
// No interactive session runs here: started through TemplateManager, each range takes its variable's value (a dependant
// range the value of the variable it follows).
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateBuilderImpl {
  private final PsiElement myContainer;
  private final List<InlineTemplate.Segment> mySegments = new ArrayList<>();

  public TemplateBuilderImpl(@NotNull PsiElement container) {
    myContainer = container;
  }

  public void replaceElement(@NotNull PsiElement element, @NotNull TextRange rangeWithinElement, @NotNull String varName,
                             @NotNull Expression expression, boolean alwaysStopAt) {
    mySegments.add(new InlineTemplate.Segment(rangeWithinElement.shiftRight(element.getTextRange().getStartOffset()), varName, expression, null));
  }

  public void replaceElement(@NotNull PsiElement element, @NotNull TextRange rangeWithinElement, @NotNull String varName,
                             @NotNull String dependantVariableName, boolean alwaysStopAt) {
    mySegments.add(new InlineTemplate.Segment(rangeWithinElement.shiftRight(element.getTextRange().getStartOffset()), varName, null, dependantVariableName));
  }

  public void replaceRange(@NotNull TextRange rangeWithinElement, @NotNull String varName, @NotNull Expression expression, boolean alwaysStopAt) {
    mySegments.add(new InlineTemplate.Segment(rangeWithinElement.shiftRight(myContainer.getTextRange().getStartOffset()), varName, expression, null));
  }

  /** Starts the built template in the editor (inline: its ranges are filled in place). */
  public void run(@NotNull com.intellij.openapi.editor.Editor editor, boolean inline) {
    TemplateManager.getInstance(editor.getProject()).startTemplate(editor, buildInlineTemplate(), null);
  }

  public @NotNull Template buildInlineTemplate() {
    InlineTemplate template = new InlineTemplate(new ArrayList<>(mySegments));
    for (InlineTemplate.Segment segment : mySegments) {
      template.addVariable(segment.name(), segment.expression(), null, true);
    }
    return template;
  }

  /** A template over ranges of the document, filled in place. */
  public static final class InlineTemplate extends TemplateImpl {
    record Segment(@NotNull TextRange range, @NotNull String name, @Nullable Expression expression, @Nullable String dependsOn) {
    }

    private final List<Segment> mySegments;

    private InlineTemplate(@NotNull List<Segment> segments) {
      super("", "");
      mySegments = segments;
    }

    @Override
    public @NotNull String getSegmentName(int segmentIndex) {
      return mySegments.get(segmentIndex).name();
    }

    /**
     * Replaces each range by its variable's value, from the end of the document backwards; an expression reads the values of the
     * variables before it.
     */
    public void apply(@NotNull Document document, @Nullable ExpressionContext context) {
      Map<String, String> values = new HashMap<>();
      for (Segment segment : mySegments) {
        if (segment.expression() != null) {
          Result result = segment.expression().calculateResult(new ExpressionContext() {
            @Override
            public com.intellij.openapi.project.Project getProject() {
              return context != null ? context.getProject() : null;
            }

            @Override
            public @Nullable com.intellij.openapi.editor.Editor getEditor() {
              return context != null ? context.getEditor() : null;
            }

            @Override
            public int getStartOffset() {
              return segment.range().getStartOffset();
            }

            @Override
            public @Nullable TextResult getVariableValue(String variableName) {
              return values.containsKey(variableName) ? new TextResult(values.get(variableName)) : null;
            }
          });
          values.put(segment.name(), result != null ? result.toString() : segment.range().subSequence(document.getCharsSequence()).toString());
        }
      }
      List<Segment> backwards = new ArrayList<>(mySegments);
      backwards.sort(Comparator.comparingInt((Segment segment) -> segment.range().getStartOffset()).reversed());
      for (Segment segment : backwards) {
        String value = values.get(segment.dependsOn() != null ? segment.dependsOn() : segment.name());
        if (value != null) document.replaceString(segment.range().getStartOffset(), segment.range().getEndOffset(), value);
      }
    }
  }
}
