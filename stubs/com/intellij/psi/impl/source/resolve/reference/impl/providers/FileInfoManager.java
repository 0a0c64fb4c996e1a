// Stand-in for the host platform's FileInfoManager: completion items for files and directories.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class FileInfoManager {
  private FileInfoManager() {
  }

  /** An item that stands for {@code candidate}, shown and inserted as {@code name}. */
  public static @NotNull LookupElement getFileLookupItem(@NotNull PsiElement candidate, @NotNull String name, @Nullable Icon icon) {
    return LookupElementBuilder.create(candidate, name).withIcon(icon);
  }
}
