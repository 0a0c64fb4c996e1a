// Stand-in for the host platform's SimpleInjection: an Injection of a given language, prefix and suffix.
package com.intellij.lang.injection.general;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleInjection implements Injection {
  private final Language myLanguage;
  private final String myPrefix;
  private final String mySuffix;
  private final String mySupportId;

  public SimpleInjection(@NotNull Language language, @NotNull String prefix, @NotNull String suffix, @Nullable String supportId) {
    myLanguage = language;
    myPrefix = prefix;
    mySuffix = suffix;
    mySupportId = supportId;
  }

  @Override
  public @NotNull String getInjectedLanguageId() {
    return myLanguage.getID();
  }

  @Override
  public @Nullable Language getInjectedLanguage() {
    return myLanguage;
  }

  @Override
  public @NotNull String getPrefix() {
    return myPrefix;
  }

  @Override
  public @NotNull String getSuffix() {
    return mySuffix;
  }

  @Override
  public @Nullable String getSupportId() {
    return mySupportId;
  }
}
