package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.util.JSFindFirstResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the declarations of one name (null: of every name) that the scopes walked over hold. In a type context only type
 * declarations (classes, interfaces, type aliases) count; without members, declarations in class bodies are skipped. Whether
 * the walk goes into the super classes, stays in the file, or takes ActionScript's implicit declarations is read by the
 * scopes from the processor. Whether a declaration may be used from the place is the accessibility handler's question.
 */
public class ResolveProcessor implements JSResolveProcessor {
  protected final @Nullable String myName;
  protected final @Nullable PsiElement place;
  private final @NotNull AccessibilityProcessingHandler myAccessibilityProcessingHandler;
  private final List<PsiElement> myResults = new ArrayList<>();

  private boolean myTypeContext;
  private boolean myToProcessMembers = true;
  private boolean myToProcessHierarchy;
  private boolean myLocalResolve;
  private boolean myToProcessActionScriptImplicits = true;
  private boolean myToSkipClassDeclarationsOnce;

  public ResolveProcessor(@Nullable String name) {
    this(name, null);
  }

  public ResolveProcessor(@Nullable String name, @Nullable PsiElement place) {
    myName = name;
    this.place = place;
    myAccessibilityProcessingHandler = JSDialectSpecificHandlersFactory.forElement(place).createAccessibilityProcessingHandler(place, false);
  }

  @Override
  public @Nullable String getName() {
    return myName;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (isMatching(element)) {
      myResults.add(element);
    }
    return true;
  }

  /** Whether the declaration has the name looked for and is of a kind the processor takes. */
  protected boolean isMatching(@NotNull PsiElement element) {
    // an import binds its name without being a named element: the alias where it has one, else the imported name
    String declaredName = JSFindFirstResolveProcessor.getDeclaredName(element);
    boolean imported = (element instanceof ES6ImportSpecifier || element instanceof ES6ImportSpecifierAlias || element instanceof ES6ImportedBinding)
                       && declaredName != null;
    if (!(element instanceof PsiNamedElement) && !imported) return false;
    if (myName != null && !myName.equals(declaredName)) return false;
    // an import binds its name as a type too
    if (myTypeContext && !(element instanceof JSClass) && !imported) return false;
    return myToProcessMembers || !(element.getParent() instanceof JSClass);
  }

  /** The declarations taken so far, in the order the scopes gave them. */
  public @NotNull List<PsiElement> getResults() {
    return Collections.unmodifiableList(myResults);
  }

  public @NotNull AccessibilityProcessingHandler getAccessibilityProcessingHandler() {
    return myAccessibilityProcessingHandler;
  }

  public void setTypeContext(boolean typeContext) {
    myTypeContext = typeContext;
  }

  public boolean isTypeContext() {
    return myTypeContext;
  }

  public void setToProcessMembers(boolean toProcessMembers) {
    myToProcessMembers = toProcessMembers;
  }

  public void setToProcessHierarchy(boolean toProcessHierarchy) {
    myToProcessHierarchy = toProcessHierarchy;
  }

  public boolean isToProcessHierarchy() {
    return myToProcessHierarchy;
  }

  public void setLocalResolve(boolean localResolve) {
    myLocalResolve = localResolve;
  }

  public boolean isLocalResolve() {
    return myLocalResolve;
  }

  public void setToProcessActionScriptImplicits(boolean toProcessActionScriptImplicits) {
    myToProcessActionScriptImplicits = toProcessActionScriptImplicits;
  }

  public boolean isToProcessActionScriptImplicits() {
    return myToProcessActionScriptImplicits;
  }

  /** Whether the first class the walk meets is passed over with its declarations (the walk starting at a class's own body). */
  public void setToSkipClassDeclarationsOnce(boolean toSkipClassDeclarationsOnce) {
    myToSkipClassDeclarationsOnce = toSkipClassDeclarationsOnce;
  }

  public boolean isToSkipClassDeclarationsOnce() {
    return myToSkipClassDeclarationsOnce;
  }

  /** Whether the place is the name after {@code new}, where a constructor is completed. */
  public static boolean completeConstructorName(@NotNull PsiElement place) {
    return place.getParent() instanceof JSNewExpression newExpression && newExpression.getMethodExpression() == place;
  }
}
