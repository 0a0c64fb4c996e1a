// Stand-in for the host platform's TemplateManager: starts a live template in an editor. No interactive template session
// runs here: the template is inserted at the caret with every variable at the value of its expression.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.Variable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateManager {
  public static final com.intellij.util.messages.Topic<TemplateManagerListener> TEMPLATE_STARTED_TOPIC =
    com.intellij.util.messages.Topic.create("TEMPLATE_STARTED", TemplateManagerListener.class);

  private final Project myProject;

  private TemplateManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull TemplateManager getInstance(Project project) {
    return new TemplateManager(project);
  }

  /** A new template of that key and group with that text. */
  public @NotNull TemplateImpl createTemplate(@NotNull String key, @NotNull String group, @NotNull String text) {
    TemplateImpl template = new TemplateImpl(key, group);
    template.setString(text);
    return template;
  }

  /**
   * Inserts the template's text at the caret with its $NAME$ segments empty, then fills the variables in the order they were
   * added, each with its expression's value (else its default value's) computed on the committed document at the place of
   * its first segment, where the values of the variables before it are known. Other segments ($END$) stay empty; the caret
   * ends after the template.
   */
  public void startTemplate(@NotNull Editor editor, @NotNull TemplateImpl template) {
    Document document = editor.getDocument();
    int start = editor.getCaretModel().getOffset();
    StringBuilder text = new StringBuilder();
    List<String> segmentNames = new ArrayList<>();
    List<Integer> segmentOffsets = new ArrayList<>();
    Matcher segment = Pattern.compile("\\$(\\w+)\\$").matcher(template.getString());
    int last = 0;
    while (segment.find()) {
      text.append(template.getString(), last, segment.start());
      last = segment.end();
      segmentNames.add(segment.group(1));
      segmentOffsets.add(start + text.length());
    }
    text.append(template.getString().substring(last));
    document.insertString(start, text.toString());
    int end = start + text.length();
    Map<String, String> values = new HashMap<>();
    for (Variable variable : template.getVariables()) {
      int first = segmentNames.indexOf(variable.getName());
      PsiDocumentManager.getInstance(myProject).commitDocument(document);
      ExpressionContext context = createContext(editor, first < 0 ? start : segmentOffsets.get(first), values);
      String value = valueOf(variable.getExpression(), context);
      if (value.isEmpty()) value = valueOf(variable.getDefaultValueExpression(), context);
      values.put(variable.getName(), value);
      for (int i = 0; i < segmentNames.size(); i++) {
        if (!segmentNames.get(i).equals(variable.getName())) continue;
        document.insertString(segmentOffsets.get(i), value);
        for (int j = i + 1; j < segmentOffsets.size(); j++) segmentOffsets.set(j, segmentOffsets.get(j) + value.length());
        end += value.length();
      }
    }
    PsiDocumentManager.getInstance(myProject).commitDocument(document);
    editor.getCaretModel().moveToOffset(end);
  }

  private static @NotNull String valueOf(@Nullable Expression expression, @NotNull ExpressionContext context) {
    Result result = expression != null ? expression.calculateResult(context) : null;
    return result != null ? result.toString() : "";
  }

  private @NotNull ExpressionContext createContext(@NotNull Editor editor, int offset, @NotNull Map<String, String> values) {
    return new ExpressionContext() {
      @Override
      public Project getProject() {
        return myProject;
      }

      @Override
      public @Nullable Editor getEditor() {
        return editor;
      }

      @Override
      public int getStartOffset() {
        return offset;
      }

      @Override
      public @Nullable TextResult getVariableValue(String variableName) {
        String value = values.get(variableName);
        return value != null ? new TextResult(value) : null;
      }
    };
  }

  /** Starts the template at the caret (as the two-argument form); the listener is told when it finishes. */
  public void startTemplate(@NotNull Editor editor, @NotNull TemplateImpl template, boolean inSeparateCommand,
                            @Nullable Map<String, String> predefinedVarValues, @Nullable TemplateEditingListener listener) {
    startTemplate(editor, template);
    if (listener != null) listener.templateFinished(template, false);
  }

  /**
   * Starts any template: an inline one (TemplateBuilderImpl) fills its ranges in place and commits the document, any other is
   * inserted at the caret.
   */
  public void startTemplate(@NotNull Editor editor, @NotNull Template template, boolean inSeparateCommand,
                            @Nullable Map<String, String> predefinedVarValues, @Nullable TemplateEditingListener listener) {
    if (template instanceof TemplateBuilderImpl.InlineTemplate inline) {
      inline.apply(editor.getDocument(), null);
      PsiDocumentManager.getInstance(myProject).commitDocument(editor.getDocument());
      if (listener != null) listener.templateFinished(inline, false);
    }
    else {
      startTemplate(editor, (TemplateImpl)template, inSeparateCommand, predefinedVarValues, listener);
    }
  }

  /** The template running in the editor: templates started here finish at once, so none is running. */
  public @Nullable Template getActiveTemplate(@NotNull Editor editor) {
    return null;
  }

  public void startTemplate(@NotNull Editor editor, @NotNull Template template, @Nullable TemplateEditingListener listener) {
    startTemplate(editor, template, true, null, listener);
  }
}
