// Stand-in for the host platform's RenamePsiElementProcessor: a language's rules for what a rename of an element also renames,
// registered under com.intellij.renamePsiElementProcessor.
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public abstract class RenamePsiElementProcessor {
  public static final ExtensionPointName<RenamePsiElementProcessor> EP_NAME = new ExtensionPointName<>("com.intellij.renamePsiElementProcessor");

  /** The processor for elements no registered processor takes: it renames the element alone. */
  public static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor() {
    @Override
    public boolean canProcessElement(@NotNull PsiElement element) {
      return true;
    }
  };

  public abstract boolean canProcessElement(@NotNull PsiElement element);

  /** Adds to allRenames the other elements the rename of element to newName renames, with their new names. */
  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames,
                              @NotNull SearchScope scope) {
  }

  /** The element the rename is done on in place of the one chosen; null to rename nothing. */
  public @Nullable PsiElement substituteElementToRename(@NotNull PsiElement element, @Nullable Editor editor) {
    return element;
  }

  /** As substituteElementToRename, handing the element to rename to the callback. */
  public void substituteElementToRename(@NotNull PsiElement element, @NotNull Editor editor, @NotNull Pass<? super PsiElement> renameCallback) {
    PsiElement substituted = substituteElementToRename(element, editor);
    if (substituted != null) renameCallback.pass(substituted);
  }

  /** The first registered processor that takes the element, else DEFAULT. */
  public static @NotNull RenamePsiElementProcessor forElement(@NotNull PsiElement element) {
    for (RenamePsiElementProcessor processor : EP_NAME.getExtensionList()) {
      if (processor.canProcessElement(element)) return processor;
    }
    return DEFAULT;
  }
}
