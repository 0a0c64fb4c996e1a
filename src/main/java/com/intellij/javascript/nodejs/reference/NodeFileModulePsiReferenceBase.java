package com.intellij.javascript.nodejs.reference;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.javascript.nodejs.CompletionModuleInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Module names of node modules offered in completion of a module reference.
 */
public abstract class NodeFileModulePsiReferenceBase {
  /**
   * One lookup element a module, named by the module's name and showing its path as seen from the requesting file.
   */
  public static @NotNull List<LookupElement> toLookupElements(@Nullable VirtualFile requester,
                                                              @NotNull PsiElement host,
                                                              CompletionModuleInfo @NotNull [] infos) {
    List<LookupElement> result = new ArrayList<>(infos.length);
    for (CompletionModuleInfo info : infos) {
      String path = info.getPresentablePath(requester);
      LookupElementBuilder element = LookupElementBuilder.create(info, info.getName());
      result.add(path == null ? element : element.withPresentableText(info.getName() + " (" + path + ")"));
    }
    return result;
  }
}
