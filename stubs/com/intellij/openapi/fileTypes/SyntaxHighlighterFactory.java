// Stand-in for the host platform's SyntaxHighlighterFactory: makes a language's SyntaxHighlighter; the static lookups
// use the lang.syntaxHighlighterFactory extensions (by language) and syntaxHighlighter extensions (by file type key).
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SyntaxHighlighterFactory {
  public static final LanguageExtension<SyntaxHighlighterFactory> LANGUAGE_FACTORY =
    new LanguageExtension<>("com.intellij.lang.syntaxHighlighterFactory");

  public abstract @Nullable SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile);

  public static @Nullable SyntaxHighlighter getSyntaxHighlighter(@NotNull Language language, @Nullable Project project,
                                                                 @Nullable VirtualFile file) {
    SyntaxHighlighterFactory factory = LANGUAGE_FACTORY.forLanguage(language);
    return factory == null ? null : factory.getSyntaxHighlighter(project, file);
  }

  public static @Nullable SyntaxHighlighter getSyntaxHighlighter(@NotNull FileType fileType, @Nullable Project project,
                                                                 @Nullable VirtualFile file) {
    if (fileType instanceof LanguageFileType) {
      SyntaxHighlighter highlighter = getSyntaxHighlighter(((LanguageFileType)fileType).getLanguage(), project, file);
      if (highlighter != null) return highlighter;
    }
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.syntaxHighlighter")) {
      if (fileType.getName().equals(decl.getAttributes().get("key"))) {
        Object instance = Registry.extensionInstance(decl);
        if (instance instanceof SyntaxHighlighterProvider) return ((SyntaxHighlighterProvider)instance).create(fileType, project, file);
        if (instance instanceof SyntaxHighlighter) return (SyntaxHighlighter)instance;
      }
    }
    return null;
  }
}
