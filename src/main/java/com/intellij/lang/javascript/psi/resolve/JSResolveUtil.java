package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolve helpers shared by the JavaScript and TypeScript support.
 */
public final class JSResolveUtil {

  private static final Pattern QUALIFIED_NAME = Pattern.compile("[\\w$]+(?:\\.[\\w$]+)+");

  private JSResolveUtil() {
  }

  /**
   * The class the element is written in, or the element itself where it is a class; null outside any class.
   */
  public static @Nullable JSClass getClassOfContext(@Nullable PsiElement context) {
    return PsiTreeUtil.getParentOfType(context, JSClass.class, false);
  }

  /**
   * The class, package statement or file that declares the element: the nearest of these above it; null outside a file.
   */
  public static @Nullable PsiElement findParent(@NotNull PsiElement element) {
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSClass || parent instanceof JSPackageStatement || parent instanceof PsiFile) return parent;
    }
    return null;
  }

  /**
   * The type text with qualified names cut to their last part ("a.b.C" gives "C"). Only the leading name is cut, unless
   * processGenerics is set: then every qualified name, also the type arguments ("a.B&lt;c.D&gt;" gives "B&lt;D&gt;").
   */
  public static @NotNull String getShortTypeName(@NotNull String typeText, boolean processGenerics) {
    Matcher matcher = QUALIFIED_NAME.matcher(typeText);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      if (!processGenerics && matcher.start() > 0) break;
      String name = matcher.group();
      matcher.appendReplacement(result, Matcher.quoteReplacement(name.substring(name.lastIndexOf('.') + 1)));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  /**
   * The scope that references from the element resolve in: its module with dependencies and libraries.
   */
  public static @NotNull GlobalSearchScope getResolveScope(@NotNull PsiElement element) {
    return GlobalSearchScope.allScope(element.getProject());
  }


  /** Whether the file (or the file it was copied from) is one of the bundled predefined library files. */
  public static boolean isFromPredefinedFile(@NotNull PsiFile file) {
    return JSCorePredefinedLibrariesProvider.isCoreLibraryFile(file.getOriginalFile().getVirtualFile());
  }

  /** The elements of the valid results, in order. */
  public static @NotNull List<PsiElement> getValidResults(ResolveResult @NotNull [] results) {
    List<PsiElement> elements = new ArrayList<>();
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (result.isValidResult() && element != null) elements.add(element);
    }
    return elements;
  }
}
