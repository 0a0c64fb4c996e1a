package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The qualified-item processor of JavaScript: works from the reference's place, in the reference's file.
 */
public class JavaScriptQualifiedItemProcessor<T extends ResultSink> extends QualifiedItemProcessor<T> {
  public JavaScriptQualifiedItemProcessor(@NotNull T sink, @NotNull PsiElement place) {
    super(sink, place.getContainingFile(), place);
  }

  /**
   * The type declarations (classes, interfaces, type aliases) a dotted type name stands for at global level: declared at the
   * top of the context's file, or of the file the context's file is embedded in.
   */
  public static @NotNull Collection<? extends PsiElement> resolveGlobalTypeElementsByName(@NotNull String typeText, @NotNull PsiElement context) {
    List<PsiElement> result = new ArrayList<>();
    PsiFile file = context.getContainingFile();
    if (file == null) return result;
    for (PsiElement element : JSResolveUtil.findDeclarationsByQualifiedName(file, typeText)) {
      if (element instanceof JSClass) result.add(element);
    }
    if (result.isEmpty()) {
      PsiElement host = JSResolveUtil.getContext(file);
      PsiFile hostFile = host != null ? host.getContainingFile() : null;
      if (hostFile != null && hostFile != file) {
        for (PsiElement element : JSResolveUtil.findDeclarationsByQualifiedName(hostFile, typeText)) {
          if (element instanceof JSClass) result.add(element);
        }
      }
    }
    return result;
  }
}
