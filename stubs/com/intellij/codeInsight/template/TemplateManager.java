// Stand-in for the host platform's TemplateManager: starts a live template in an editor. No interactive template session
// runs here: the template is inserted at the caret with every variable at the value of its expression.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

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

  public void startTemplate(@NotNull Editor editor, @NotNull TemplateImpl template) {
    int offset = editor.getCaretModel().getOffset();
    ExpressionContext context = new ExpressionContext() {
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
    };
    String text = template.getString();
    for (Map.Entry<String, Expression> variable : template.getVariables().entrySet()) {
      Result result = variable.getValue() != null ? variable.getValue().calculateResult(context) : null;
      text = text.replace("$" + variable.getKey() + "$", result != null ? result.toString() : "");
    }
    editor.getDocument().insertString(offset, text);
    editor.getCaretModel().moveToOffset(offset + text.length());
  }

  /** Starts the template at the caret (as the two-argument form); the listener is told when it finishes. */
  public void startTemplate(@NotNull Editor editor, @NotNull TemplateImpl template, boolean inSeparateCommand,
                            @Nullable Map<String, String> predefinedVarValues, @Nullable TemplateEditingListener listener) {
    startTemplate(editor, template);
    if (listener != null) listener.templateFinished(template, false);
  }

  /** Starts any template: an inline one (TemplateBuilderImpl) fills its ranges in place, any other is inserted at the caret. */
  public void startTemplate(@NotNull Editor editor, @NotNull Template template, boolean inSeparateCommand,
                            @Nullable Map<String, String> predefinedVarValues, @Nullable TemplateEditingListener listener) {
    if (template instanceof TemplateBuilderImpl.InlineTemplate inline) {
      inline.apply(editor.getDocument(), null);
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
