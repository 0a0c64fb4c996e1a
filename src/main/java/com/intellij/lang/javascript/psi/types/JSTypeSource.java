package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * Where a type comes from: the element it was built for, the language its rules follow (TypeScript, JavaScript or
 * ActionScript), and whether it was declared explicitly (strict) or inferred.
 */
public final class JSTypeSource {
  public enum SourceLanguage {
    TS, JS, AS
  }

  public static final JSTypeSource EMPTY = new JSTypeSource(null, SourceLanguage.JS, false);
  public static final JSTypeSource EXPLICITLY_DECLARED = new JSTypeSource(null, SourceLanguage.JS, true);
  public static final JSTypeSource EMPTY_TS = new JSTypeSource(null, SourceLanguage.TS, false);
  public static final JSTypeSource EMPTY_TS_EXPLICITLY_DECLARED = new JSTypeSource(null, SourceLanguage.TS, true);

  private final @Nullable PsiElement mySourceElement;
  private final @NotNull SourceLanguage myLanguage;
  private final boolean myStrict;

  public JSTypeSource(@Nullable PsiElement sourceElement, @NotNull SourceLanguage language, boolean strict) {
    mySourceElement = sourceElement;
    myLanguage = language;
    myStrict = strict;
  }

  public @Nullable PsiElement getSourceElement() {
    return mySourceElement;
  }

  public @NotNull SourceLanguage getLanguage() {
    return myLanguage;
  }

  /**
   * Explicitly declared types are strict; types inferred from code are not.
   */
  public boolean isStrict() {
    return myStrict;
  }

  public boolean isTypeScript() {
    return myLanguage == SourceLanguage.TS;
  }

  public boolean isJavaScript() {
    return myLanguage == SourceLanguage.JS;
  }

  /**
   * ActionScript (ECMAScript 4) follows the style of declared types without structural records or substitution.
   */
  public boolean isEcma() {
    return myLanguage == SourceLanguage.AS;
  }

  public @Nullable PsiFile getScope() {
    return mySourceElement != null && mySourceElement.isValid() ? mySourceElement.getContainingFile() : null;
  }

  public @NotNull JSTypeSource copyWithNewLanguage(@NotNull SourceLanguage language) {
    return new JSTypeSource(mySourceElement, language, myStrict);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSTypeSource source)) return false;
    return myStrict == source.myStrict && myLanguage == source.myLanguage && Objects.equals(mySourceElement, source.mySourceElement);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mySourceElement, myLanguage, myStrict);
  }

  @Override
  public String toString() {
    return "JSTypeSource(" + myLanguage + (myStrict ? ", strict" : "") + (mySourceElement != null ? ", " + mySourceElement : "") + ")";
  }
}
