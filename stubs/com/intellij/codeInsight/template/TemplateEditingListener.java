// Stand-in for the host platform's TemplateEditingListener: told when a started live template is finished.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import org.jetbrains.annotations.NotNull;

public interface TemplateEditingListener {
  default void templateFinished(@NotNull TemplateImpl template, boolean brokenOff) {
  }
}
