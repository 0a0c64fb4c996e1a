// Stand-in for the host platform's HtmlFileType: .html files.
package com.intellij.ide.highlighter;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

public class HtmlFileType extends LanguageFileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  protected HtmlFileType() {
    super(HTMLLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "HTML";
  }

  @Override
  public @NotNull String getDescription() {
    return "HTML";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "html";
  }
}
