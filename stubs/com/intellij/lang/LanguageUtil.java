// Stand-in for the host platform's LanguageUtil: language helpers; here whether two tokens may touch without a space.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LanguageUtil {
  private LanguageUtil() {
  }

  /** Relexes the joined text of the two tokens: they may touch only if the lexer still ends the first token where it ended. */
  public static @NotNull ParserDefinition.SpaceRequirements canStickTokensTogetherByLexer(@NotNull ASTNode left,
                                                                                       @NotNull ASTNode right,
                                                                                       @NotNull Lexer lexer) {
    String leftText = left.getText();
    String text = leftText + right.getText();
    lexer.start(text, 0, text.length(), 0);
    boolean same = lexer.getTokenType() == left.getElementType() && lexer.getTokenEnd() == leftText.length();
    if (same) {
      lexer.advance();
      same = lexer.getTokenType() == right.getElementType();
    }
    return same ? ParserDefinition.SpaceRequirements.MAY : ParserDefinition.SpaceRequirements.MUST;
  }

  /** The language of the file's type, or null for a file of no language. */
  public static @Nullable Language getFileLanguage(@Nullable VirtualFile file) {
    if (file == null) return null;
    return file.getFileType() instanceof com.intellij.openapi.fileTypes.LanguageFileType type ? type.getLanguage() : null;
  }

  /** The language PSI of the file is built in: its file type's language, or the one a language substitutor (lang.substitutor) gives. */
  public static @Nullable Language getLanguageForPsi(@NotNull Project project, @Nullable VirtualFile file) {
    FileType fileType = file == null ? null : file.getFileType();
    Language language = fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : null;
    if (language == null) return null;
    for (LanguageSubstitutor substitutor : new LanguageExtension<LanguageSubstitutor>("com.intellij.lang.substitutor").allForLanguage(language)) {
      Language substituted = substitutor.getLanguage(file, project);
      if (substituted != null) return substituted;
    }
    return language;
  }

  /** The file type the language is associated with, or null. */
  public static @org.jetbrains.annotations.Nullable com.intellij.openapi.fileTypes.LanguageFileType getLanguageFileType(@org.jetbrains.annotations.Nullable Language language) {
    return language == null ? null : language.getAssociatedFileType();
  }
}
