// Stand-in for the host platform's LanguageConsoleBuilder: the helper, history kind and guttered console of language consoles.
package com.intellij.execution.console;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.PairFunction;
import org.jetbrains.annotations.NotNull;

public final class LanguageConsoleBuilder {
  private LanguageConsoleBuilder() {
  }

  /** A console helper over a new in-memory file of the language, whose syntax tree the factory makes. */
  public static class MyHelper extends LanguageConsoleImpl.Helper {
    private final PairFunction<? super VirtualFile, ? super Project, ? extends PsiFile> myPsiFileFactory;

    public MyHelper(@NotNull Project project, @NotNull String title, @NotNull Language language,
                    @NotNull PairFunction<? super VirtualFile, ? super Project, ? extends PsiFile> psiFileFactory) {
      super(project, new LightVirtualFile(title, language, ""));
      myPsiFileFactory = psiFileFactory;
    }

    @Override
    public @NotNull PsiFile getFile() {
      return myPsiFileFactory.fun(virtualFile, project);
    }
  }

  public static class MyConsoleRootType extends ConsoleRootType {
    public MyConsoleRootType(@NotNull String historyType) {
      super(historyType);
    }
  }

  /** A language console with a gutter whose content the provider gives. */
  public static class GutteredLanguageConsole extends LanguageConsoleImpl {
    private final GutterContentProvider myGutterContentProvider;

    public GutteredLanguageConsole(@NotNull LanguageConsoleImpl.Helper helper, @NotNull GutterContentProvider gutterContentProvider) {
      super(helper);
      myGutterContentProvider = gutterContentProvider;
    }

    public @NotNull GutterContentProvider getGutterContentProvider() {
      return myGutterContentProvider;
    }
  }
}
