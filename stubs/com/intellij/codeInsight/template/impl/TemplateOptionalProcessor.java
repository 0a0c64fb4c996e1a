// Stand-in for the host platform's TemplateOptionalProcessor: a step run after a live template expands, switched by an option of the template.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface TemplateOptionalProcessor {
  void processText(Project project, Template template, Document document, RangeMarker templateRange, Editor editor);

  @NotNull String getOptionName();

  boolean isEnabled(Template template);

  default void setEnabled(Template template, boolean value) {
  }

  /** Whether the template's settings show the option, for a template enabled in the given contexts. */
  default boolean isVisible(@NotNull Template template, @NotNull TemplateContext context) {
    return true;
  }
}
