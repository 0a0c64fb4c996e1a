// Stand-in for the host platform's TemplateContextTypes: the live-template context types registered as liveTemplateContext extensions.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;
import host.Registry;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class TemplateContextTypes {
  private TemplateContextTypes() {
  }

  public static @NotNull List<TemplateContextType> getAllContextTypes() {
    List<TemplateContextType> result = new ArrayList<>();
    for (Object extension : Registry.extensionList("com.intellij.liveTemplateContext")) {
      result.add((TemplateContextType)extension);
    }
    return result;
  }
}
