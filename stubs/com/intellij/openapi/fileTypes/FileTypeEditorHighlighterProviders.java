// Stand-in for the host platform's FileTypeEditorHighlighterProviders: the editor highlighter provider of a file type (the registered one, else one over the file type's syntax highlighter).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;

public final class FileTypeEditorHighlighterProviders {
  public static final FileTypeEditorHighlighterProviders INSTANCE = new FileTypeEditorHighlighterProviders();

  private FileTypeEditorHighlighterProviders() {
  }

  public @NotNull EditorHighlighterProvider forFileType(@NotNull FileType fileType) {
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.editorHighlighterProvider")) {
      if (fileType.getName().equals(decl.getAttributes().get("filetype"))) {
        Object instance = Registry.extensionInstance(decl);
        if (instance instanceof EditorHighlighterProvider provider) return provider;
      }
    }
    return (project, type, file, scheme) -> {
      SyntaxHighlighter syntaxHighlighter = type instanceof LanguageFileType languageFileType
                                            ? SyntaxHighlighterFactory.getSyntaxHighlighter(languageFileType.getLanguage(), project, file)
                                            : null;
      return syntaxHighlighter != null ? new com.intellij.openapi.editor.ex.util.LexerEditorHighlighter(syntaxHighlighter, scheme)
                                       : new PlainEditorHighlighter(null, scheme);
    };
  }

  /** Keeps the syntax highlighter and the colour scheme; no editor paints here. */
  private static final class PlainEditorHighlighter implements EditorHighlighter {
    private final SyntaxHighlighter mySyntaxHighlighter;
    private EditorColorsScheme myScheme;

    PlainEditorHighlighter(SyntaxHighlighter syntaxHighlighter, @NotNull EditorColorsScheme scheme) {
      mySyntaxHighlighter = syntaxHighlighter;
      myScheme = scheme;
    }

    @Override
    public void setColorScheme(@NotNull EditorColorsScheme scheme) {
      myScheme = scheme;
    }
  }
}
