// Stand-in for the host platform's TemplateEditingAdapter: a TemplateEditingListener that does nothing unless overridden.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TemplateEditingAdapter implements TemplateEditingListener {
  @Override
  public void templateFinished(@NotNull TemplateImpl template, boolean brokenOff) {
    templateFinished((Template)template, brokenOff);
  }

  public void templateFinished(@NotNull Template template, boolean brokenOff) {
  }

  public void templateCancelled(@Nullable Template template) {
  }
}
