// Stand-in for the host platform's Injection: a language to inject into a host element, with the text around it.
package com.intellij.lang.injection.general;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Injection {
  @NotNull String getInjectedLanguageId();

  @Nullable Language getInjectedLanguage();

  @NotNull String getPrefix();

  @NotNull String getSuffix();

  @Nullable String getSupportId();
}
