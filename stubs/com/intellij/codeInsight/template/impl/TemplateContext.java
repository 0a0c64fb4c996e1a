// Stand-in for the host platform's TemplateContext: the context types a live template is enabled in; a type not set follows its base context.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class TemplateContext {
  private final Map<TemplateContextType, Boolean> myContextStates = new HashMap<>();

  public boolean isEnabled(@NotNull TemplateContextType contextType) {
    Boolean state = myContextStates.get(contextType);
    if (state != null) return state;
    TemplateContextType base = contextType.getBaseContextType();
    return base != null && isEnabled(base);
  }

  public void setEnabled(@NotNull TemplateContextType contextType, boolean value) {
    myContextStates.put(contextType, value);
  }
}
