// Stand-in for the host platform's ImportFilteringRule: hides usages that are imports, one rule per language plug-in.
package com.intellij.usages.rules;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;
import org.jetbrains.annotations.NotNull;

public abstract class ImportFilteringRule {
  public static final ExtensionPointName<ImportFilteringRule> EP_NAME = ExtensionPointName.create("com.intellij.importFilteringRule");

  public abstract boolean isVisible(@NotNull Usage usage, UsageTarget @NotNull [] targets);
}
