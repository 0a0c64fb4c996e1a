// Stand-in for the host platform's PsiFileBase: the PsiFile base class of a language with its own parser definition.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;

public abstract class PsiFileBase extends PsiFileImpl {
  private final @NotNull Language myLanguage;

  protected PsiFileBase(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider);
    myLanguage = findLanguage(language, viewProvider);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
    if (definition == null) throw new RuntimeException("PsiFileBase: language.getParserDefinition() returned null for: " + myLanguage);
    init(definition.getFileNodeType(), definition.getFileNodeType());
  }

  private static Language findLanguage(Language baseLanguage, FileViewProvider viewProvider) {
    for (Language actualLanguage : viewProvider.getLanguages()) {
      if (actualLanguage.isKindOf(baseLanguage)) return actualLanguage;
    }
    return baseLanguage;
  }

  @Override
  public final @NotNull Language getLanguage() {
    return myLanguage;
  }
}
