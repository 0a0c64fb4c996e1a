package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the members of a qualifier (the declarations reached through `a.` in `a.b`) for the sink's name. The hint file is the
 * file the reference is in: where one name has declarations in several files, the ones of that file are met first.
 * The qualifier's types hand their members to it too (process, processAdditionalType).
 */
public class QualifiedItemProcessor<T extends ResultSink> extends SinkResolveProcessor<T> implements JSTypeProcessor {
  protected final @Nullable PsiFile myHintFile;
  /** Whether the name is looked for from TypeScript code. */
  protected final boolean myTypeScript;
  /** How far the resolve of the name has got. */
  protected @NotNull TypeResolveState resolved = TypeResolveState.Unresolved;

  /**
   * Unresolved: no declaration of the name taken yet. Resolved: one taken, the resolve is done. ResolvedAllowsExtras: only
   * declarations that TypeScript merges with others of their name (interfaces, namespaces) taken, so others may still join.
   */
  public enum TypeResolveState {
    Unresolved, Resolved, ResolvedAllowsExtras;

    public boolean isSuitableForReferenceResolve() {
      return this != Unresolved;
    }
  }

  public QualifiedItemProcessor(@NotNull T sink, @Nullable PsiFile hintFile) {
    this(sink, hintFile, hintFile);
  }

  protected QualifiedItemProcessor(@NotNull T sink, @Nullable PsiFile hintFile, @Nullable PsiElement place) {
    super(sink.getName(), place, sink);
    myHintFile = hintFile;
    PsiElement dialectElement = place != null ? place : hintFile;
    myTypeScript = dialectElement != null && DialectDetector.isTypeScript(dialectElement);
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (!isMatching(element)) return true;
    if (!getAccessibilityProcessingHandler().accepts(element, this)) return true;
    return executeAcceptedElement(element, state);
  }

  /** Hands a declaration of the name that may be used from the place to the sink; false stops the walk. */
  protected boolean executeAcceptedElement(@NotNull PsiElement element, @NotNull ResolveState state) {
    boolean merged = myTypeScript && (element instanceof JSClass && ((JSClass)element).isInterface() || element instanceof TypeScriptModule);
    if (resolved != TypeResolveState.Resolved) {
      resolved = merged ? TypeResolveState.ResolvedAllowsExtras : TypeResolveState.Resolved;
    }
    return getResultSink().addResult(element, state);
  }

  /** The members of a type of the qualifier. */
  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext) {
    for (JSRecordType.TypeMember member : type.asRecordType().getTypeMembers()) {
      for (PsiElement element : member.getMemberSource().getAllSourceElements()) {
        if (!execute(element, ResolveState.initial())) return;
      }
    }
  }

  /** A type added to the qualifier's own from elsewhere gives its members as well. */
  @Override
  public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext) {
    process(type, evaluateContext);
  }

  /** The results where the resolve is done; null where the walk should go on to the next scope. */
  public ResolveResult @Nullable [] getResultsIfResolveCompleted() {
    return resolved.isSuitableForReferenceResolve() ? getResultsAsResolveResults() : null;
  }

  /** What the sink took: valid results, or the candidates that may not be used from the place. */
  public ResolveResult @NotNull [] getResultsAsResolveResults() {
    if (getResultSink() instanceof ResolveResultSink resolveResultSink) return resolveResultSink.getResultsAsResolveResults();
    List<PsiElement> results = getResults();
    return results == null ? ResolveResult.EMPTY_ARRAY : JSResolveResult.toResolveResults(results);
  }
}
