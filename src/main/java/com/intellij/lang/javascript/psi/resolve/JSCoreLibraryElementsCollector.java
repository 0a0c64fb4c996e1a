/*
 * Collects library declarations into one map and merges duplicates, where duplicates are elements
 * with the same qualified name and a similar signature coming from different library files. Each
 * entry keeps the name of the file that won and a value the caller supplies. The constructor
 * fixes, from the context's dialect, the predicate that decides what counts as a library file, and
 * isLibraryElement combines that predicate with a check on the element's kind. When addElement
 * finds an existing equal key, useNewElements decides from the two file names whether the new
 * element replaces the stored one.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.psi.TypeScriptComparingUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenCustomHashMap;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSCoreLibraryElementsCollector<T> {

  private static final String NASHORN_D_TS = "nashorn.d.ts";
  /**
   * The map uses a custom hashing strategy, so any similar element can find an existing entry, not
   * only the same PSI object. Functions hash on their qualified name plus their counts of
   * parameters and type parameters, which puts overloads of different arity in separate buckets.
   * Every other element hashes on its qualified name alone, and null hashes to 0.
   */
  private final Map<JSQualifiedNamedElement, Pair<String, T>> myElements = new Object2ObjectOpenCustomHashMap<>(new Hash.Strategy<>() {
    @Override
    public int hashCode(@Nullable JSQualifiedNamedElement object) {
      if (object instanceof TypeScriptFunction) {
        int parameters = ((TypeScriptFunction)object).getParameters().length;
        TypeScriptTypeParameterList typeParameters = ((TypeScriptFunction)object).getTypeParameterList();
        int typeParametersLength = typeParameters == null ? 0 : typeParameters.getTypeParameters().length;

        return Objects.hash(object.getQualifiedName(), parameters, typeParametersLength);
      }
      return object == null ? 0 : Objects.hash(object.getQualifiedName());
    }

    @Override
    public boolean equals(@Nullable JSQualifiedNamedElement o1, @Nullable JSQualifiedNamedElement o2) {
      if (o1 == o2) {
        return true;
      }
      if (o1 == null || o2 == null) {
        return false;
      }
      if (o1.equals(o2)) {
        return true;
      }
      // Elements with different qualified names are never merged.
      if (!Objects.equals(o1.getQualifiedName(), o2.getQualifiedName())) {
        return false;
      }
      if (o1 instanceof TypeScriptFunction && o2 instanceof TypeScriptFunction) {
        return TypeScriptComparingUtil.areFunctionsSimilar((TypeScriptFunction)o1, (TypeScriptFunction)o2);
      }
      else if (o1 instanceof JSFieldVariable && o2 instanceof JSFieldVariable) {
        // Fields and variables merge when they are similar, or without any further check when
        // either one comes from browser.d.ts.
        return TypeScriptComparingUtil.areVariablesSimilar((JSFieldVariable)o1, (JSFieldVariable)o2) ||
               "browser.d.ts".equals(o1.getContainingFile().getName()) ||
               "browser.d.ts".equals(o2.getContainingFile().getName());
      }
      // A function and a variable with the same name, or any other pair of kinds, counts as equal
      // only when equals already matched them above.
      return false;
    }
  });
  private final @NotNull Condition<PsiElement> myLibraryCondition;

  public static boolean canBeMerged(@Nullable PsiElement element) {
    return element instanceof TypeScriptField || element instanceof TypeScriptFunction || element instanceof TypeScriptVariable;
  }

  private static @NotNull Condition<PsiElement> getIsLibraryFileCondition(@Nullable PsiElement context) {
    final DialectOptionHolder holder = DialectDetector.dialectOfElement(context);
    // When the dialect is unknown or ECMA4, the predicate is always false, so isLibraryElement
    // rejects every element.
    if (holder == null || holder.isECMA4) {
      return Conditions.alwaysFalse();
    }
    else if (!holder.isTypeScript) {
      return JSCorePredefinedLibrariesProvider::isLibraryElement;
    }
    else {
      TypeScriptLibraryProvider service = TypeScriptLibraryProvider.getService(context.getProject());
      // In TypeScript, library membership is decided by the project's TypeScript library provider,
      // based on the element's virtual file.
      return element -> service.isLibraryFile(PsiUtilCore.getVirtualFile(element));
    }
  }

  public JSCoreLibraryElementsCollector(@Nullable PsiElement context) {
    myLibraryCondition = getIsLibraryFileCondition(context);
  }

  public boolean isLibraryElement(@Nullable PsiElement element) {
    // The cheap kind check runs first, so the dialect predicate only sees fields, functions and
    // variables.
    return canBeMerged(element) && myLibraryCondition.value(element);
  }

  public @Nullable T getValue(@NotNull PsiElement key) {
    if (!(key instanceof JSQualifiedNamedElement)) {
      // This returns null both for keys that are missing and for entries stored with a null value,
      // and callers cannot tell the two apart.
      return null;
    }
    Pair<String, T> pair = myElements.get(key);
    return pair == null ? null : pair.second;
  }

  public @NotNull Collection<JSQualifiedNamedElement> getElements() {
    return myElements.keySet();
  }

  public @NotNull Collection<T> getValues() {
    // The values are collected into a set, so a value shared by several entries appears only once.
    return myElements.values().stream().map(el -> el.getSecond()).collect(Collectors.toSet());
  }

  public boolean addElement(@Nullable PsiElement element, @Nullable T valueToStore) {
    if (!(element instanceof JSQualifiedNamedElement)) {
      return false;
    }
    final JSQualifiedNamedElement newElement = (JSQualifiedNamedElement)element;

    // Because of the custom strategy, this lookup finds an entry added from another file as long
    // as it is similar.
    final Pair<String, T> value = myElements.get(element);
    final String newFileName = newElement.getContainingFile().getName();
    if (value == null) {
      myElements.put(newElement, Pair.create(newFileName, valueToStore));
      return true;
    }
    final String storedFileName = value.first;
    if (useNewElements(newFileName, storedFileName)) {
      // Removing before putting replaces the key object as well; a plain put would keep the old
      // element as the key and replace only the pair.
      myElements.remove(newElement);
      myElements.put(newElement, Pair.create(newFileName, valueToStore));
      return true;
    }
    return false;
  }

  // Some library files take precedence; otherwise the lexicographically smaller file name wins.
  private static boolean useNewElements(final @NotNull String newFileName, final @NotNull String storedFileName) {
    // The precedence order is browser.d.ts, then nashorn.d.ts, then flow.utilities.d.ts, then
    // es2019decorators.d.ts, and each is checked for the new file before the stored one.
    if ("browser.d.ts".equals(newFileName)) {
      return true;
    }
    if ("browser.d.ts".equals(storedFileName)) {
      return false;
    }
    if (NASHORN_D_TS.equals(newFileName)) {
      return true;
    }
    if (NASHORN_D_TS.equals(storedFileName)) {
      return false;
    }
    if ("flow.utilities.d.ts".equals(newFileName)) {
      return true;
    }
    if ("flow.utilities.d.ts".equals(storedFileName)) {
      return false;
    }
    if ("es2019decorators.d.ts".equals(newFileName)) {
      return true;
    }
    if ("es2019decorators.d.ts".equals(storedFileName)) {
      return false;
    }
    // Example: new "a.d.ts" against stored "b.d.ts" gives a negative result, so the new element
    // replaces the stored one. Equal names give 0, so a later element from the same file wins.
    return newFileName.compareTo(storedFileName) <= 0;
  }
}
