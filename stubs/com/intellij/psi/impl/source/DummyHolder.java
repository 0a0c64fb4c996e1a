// Stand-in for the host platform's DummyHolder: a file without a file on disk that holds tree pieces made from text.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DummyHolder extends PsiFileImpl {
  private final @Nullable PsiElement myContext;
  private final @Nullable CharTable myTable;

  public DummyHolder(@NotNull PsiManager manager, @Nullable PsiElement context, @NotNull Language language) {
    this(manager, context, language, null);
  }

  public DummyHolder(@NotNull PsiManager manager, @Nullable PsiElement context, @Nullable CharTable table) {
    // This stub gives a holder made with a char table Language.ANY whatever its context, whereas
    // the platform's DummyHolder takes its language from the context's file when a context is
    // given.
    this(manager, context, Language.ANY, table);
  }

  private DummyHolder(@NotNull PsiManager manager, @Nullable PsiElement context, @NotNull Language language, @Nullable CharTable table) {
    super(TokenType.DUMMY_HOLDER, TokenType.DUMMY_HOLDER,
          new SingleRootFileViewProvider(manager, new LightVirtualFile("DummyHolder", language, "")));
    myContext = context;
    myTable = table;
  }

  @Override
  protected @NotNull FileElement buildTree() {
    FileElement root = new FileElement(TokenType.DUMMY_HOLDER, "") {
      @Override
      public @NotNull CharTable getCharTable() {
        return myTable != null ? myTable : super.getCharTable();
      }
    };
    root.setPsi(this);
    return root;
  }

  @Override
  public @Nullable PsiElement getContext() {
    return myContext;
  }

  @Override
  public String toString() {
    return "DummyHolder";
  }
}
