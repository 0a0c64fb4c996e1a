/*
 * Gives each JavaScript dialect one factory for its language machinery: type and expected-type
 * evaluators, reference resolvers, completion and resolve processors, indexers, control-flow
 * builders, type guards, export scopes and stub-based lookups. Callers go through forElement or
 * forLanguage. These return the factory registered for the element's language, or else one shared
 * default instance whose methods supply the JavaScript/TypeScript defaults. Dialects change
 * behaviour by overriding individual methods. The static findExpectedType helpers pick the factory
 * per element and then call the protected newExpectedTypeEvaluator, so an overriding dialect gets
 * its own evaluator there too. No state is kept apart from the default instance.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeEvaluator;
import com.intellij.lang.javascript.findUsages.JSDefaultReadWriteAccessDetector;
import com.intellij.lang.javascript.findUsages.JSDialectSpecificReadWriteAccessDetector;
import com.intellij.lang.javascript.index.JSCustomIndexer;
import com.intellij.lang.javascript.index.JSFileCachedDataEvaluator;
import com.intellij.lang.javascript.index.JSIndexContentBuilder;
import com.intellij.lang.javascript.psi.ExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExportScopeProvider;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.controlflow.JSControlFlowBuilder;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSReferenceExpressionResolver;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeGuardEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.resolve.JavaScriptQualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.JavaScriptTypeHelper;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;
import com.intellij.lang.javascript.psi.types.guard.JavaScriptTypeGuard;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeGuard;
import com.intellij.lang.javascript.psi.util.JSPsiHelper;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedScopeHandler;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.xml.XmlElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDialectSpecificHandlersFactory {
  /**
   * Language-keyed extension point that forLanguage consults to find a dialect's own factory.
   */
  public static final LanguageExtension<JSDialectSpecificHandlersFactory> EP_NAME = new LanguageExtension<>("JavaScript.dialectSpecificHandlersFactory");
  /**
   * Fallback returned whenever no factory is registered or the language is unknown; being the base
   * class itself, every method gives its default result.
   */
  private static final JSDialectSpecificHandlersFactory DEFAULT_INSTANCE = new JSDialectSpecificHandlersFactory();

  @NotNull
  public static JSDialectSpecificHandlersFactory forElement(@Nullable PsiElement element) {
    // An XML leaf token is replaced by its parent before language detection, so the enclosing tag
    // decides the host language rather than the bare token.
    if (element instanceof LeafPsiElement && element instanceof XmlElement) {
      // suppose we've got a lexical token (for example, in xml file)
      // let's retrieve parent xml tag as the first attempt to resolve host language
      element = element.getParent();
    }
    // A null element yields a null language, which forLanguage turns into the default instance.
    Language lang = element != null ? DialectDetector.languageOfElement(element) : null;
    return forLanguage(lang);
  }

  @NotNull
  public static JSDialectSpecificHandlersFactory forLanguage(@Nullable Language language) {
    // A null language skips the extension lookup entirely; a language with no registered factory
    // also ends at DEFAULT_INSTANCE, so the result is never null.
    JSDialectSpecificHandlersFactory dialectSpecificFactory = language != null ? EP_NAME.forLanguage(language) : null;
    return dialectSpecificFactory != null ? dialectSpecificFactory : DEFAULT_INSTANCE;
  }

  @NotNull
  public JSTypeEvaluator newTypeEvaluator(@NotNull final JSEvaluateContext evalContext) {
    // The default type evaluator is the TypeScript one, so plain JavaScript dialects share it
    // unless they override this method.
    return new TypeScriptTypeEvaluator(evalContext);
  }

  @NotNull
  protected ExpectedTypeEvaluator newExpectedTypeEvaluator(@NotNull PsiElement parent, @NotNull JSExpectedTypeKind expectedTypeKind) {
    return new ExpectedTypeEvaluator(parent, expectedTypeKind);
  }

  @Nullable
  public static JSType findExpectedType(@NotNull JSExpression parent) {
    // Shorthand that asks for the EXPECTED kind.
    return findExpectedType(parent, JSExpectedTypeKind.EXPECTED);
  }

  @Nullable
  public static JSType findExpectedType(@NotNull JSExpression parent, @NotNull JSExpectedTypeKind expectedTypeKind) {
    // The factory is chosen from the expression's own language, so each dialect's override of
    // newExpectedTypeEvaluator is used for its own code.
    return forElement(parent).newExpectedTypeEvaluator(parent, expectedTypeKind).findExpectedType();
  }

  @Nullable
  public static JSType findExpectedType(@NotNull JSProperty parent, @NotNull JSExpectedTypeKind expectedTypeKind) {
    return forElement(parent).newExpectedTypeEvaluator(parent, expectedTypeKind).findExpectedType();
  }

  @NotNull
  public JSFileCachedDataEvaluator newFileCachedDataEvaluator(@NotNull JSFileCachedData outCachedData) {
    return new JSFileCachedDataEvaluator(outCachedData);
  }

  @NotNull
  public ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> createReferenceExpressionResolver(@NotNull JSReferenceExpressionImpl referenceExpression,
                                                                                                       boolean ignorePerformanceLimits) {
    // ignorePerformanceLimits is handed straight to the resolver, which decides how far resolution
    // may go.
    return new JSReferenceExpressionResolver(referenceExpression, ignorePerformanceLimits);
  }

  @Nullable
  public JSLookupPriority getSpecificCompletionVariantPriority(@NotNull PsiElement parent) {
    // Null means the dialect sets no special priority for completion variants here.
    return null; // to be overriden
  }

  @NotNull
  public JSClassResolver getClassResolver() {
    return JSClassResolver.getInstance();
  }

  @NotNull
  public JSImportHandler getImportHandler() {
    return JSImportHandler.getInstance();
  }

  @NotNull
  public QualifiedItemProcessor<? extends ResultSink> createCompletionItemProcessor(@NotNull ResultSink sink,
                                                                         @Nullable PsiFile hintFile) {
    // hintFile may be null and is passed on unchanged to the processor.
    return new QualifiedItemProcessor<>(sink, hintFile);
  }

  @NotNull
  public JSTypeHelper getTypeHelper() {
    return JavaScriptTypeHelper.getInstance();
  }

  @NotNull
  public JSCustomIndexer createCustomIndexer(@NotNull PsiFile file, @NotNull JSIndexContentBuilder indexBuilder) {
    return new JSCustomIndexer(file, indexBuilder);
  }

  @NotNull
  public AccessibilityProcessingHandler createAccessibilityProcessingHandler(@Nullable PsiElement place, boolean strictMode) {
    return new AccessibilityProcessingHandler(place);
  }

  @NotNull
  public JSPsiHelper getPsiHelper() {
    return JSPsiHelper.INSTANCE;
  }

  public <T extends ResultSink> QualifiedItemProcessor<T> createQualifiedItemProcessor(@NotNull final T sink,
                                                                                       @NotNull final PsiElement place) {
    // Shared creation point; createResolveProcessor goes through it, so a dialect overriding this
    // also changes resolve processors.
    return new JavaScriptQualifiedItemProcessor<>(sink, place);
  }

  @NotNull
  public QualifiedItemProcessor<ResolveResultSink> createResolveProcessor(@NotNull String refText,
                                                                          @NotNull PsiElement place,
                                                                          boolean allowStubs) {
    // The sink collects results for refText as seen from place; allowStubs is passed through so
    // resolution may use stubs when permitted.
    final ResolveResultSink sink = new ResolveResultSink(place, refText, false, allowStubs);
    // Built via the overridable method rather than directly, so dialect-specific processor types
    // are kept.
    final QualifiedItemProcessor<ResolveResultSink> processor = createQualifiedItemProcessor(sink, place);
    // Resolve processors are set to type context, and ActionScript implicit declarations are
    // switched off on the next line.
    processor.setTypeContext(true);
    processor.setToProcessActionScriptImplicits(false);
    return processor;
  }

  @NotNull
  public ControlFlow getControlFlow(@NotNull JSControlFlowScope scope) {
    // A new builder builds the flow on every call; nothing is cached here.
    return new JSControlFlowBuilder().buildControlFlow(scope);
  }

  @NotNull
  public JSDialectSpecificReadWriteAccessDetector getReadWriteAccessDetector() {
    return JSDefaultReadWriteAccessDetector.INSTANCE;
  }

  @NotNull
  public JSTypeGuardEvaluator getTypeGuardEvaluator() {
    return JSTypeGuardEvaluator.DEFAULT;
  }

  @NotNull
  public TypeScriptTypeGuard createTypeGuard(@NotNull PsiElement fun) {
    // TypeScript elements get a TypeScriptTypeGuard and all others a JavaScriptTypeGuard, which
    // the declared return type shows must be a subtype of it.
    return DialectDetector.isTypeScript(fun) ? new TypeScriptTypeGuard(fun) : new JavaScriptTypeGuard(fun);
  }

  @NotNull
  public JSGenericTypesEvaluator getGenericTypeEvaluator() {
    return TypeScriptGenericTypesEvaluator.getInstance();
  }

  @Nullable
  public JSElement getExportScope(@NotNull PsiElement e) {
    // Elements that know their own export scope answer directly.
    if (e instanceof JSExportScopeProvider) {
      return ((JSExportScopeProvider)e).getContextExportScope();
    }
    else {
      // Files and embedded blocks are the top of the search and have no enclosing export scope, so
      // null is returned.
      if (e instanceof PsiFile || ES6PsiUtil.isEmbeddedBlock(e)) {
        return null;
      }

      // Otherwise the search continues from the element's context, which may differ from its
      // parent for injected code.
      return ES6PsiUtil.getNonStrictExportScope(e.getContext());
    }
  }

  @Nullable
  public PsiElement adjustStatementAnchor(@Nullable JSSourceElement currentAnchor, @NotNull PsiElement referenceExpression) {
    // Default keeps the anchor unchanged; dialects may override to move where statements are
    // placed relative to the reference.
    return currentAnchor;
  }

  @Nullable
  public PsiElement adjustFunctionAnchor(@Nullable PsiElement currentAnchor, @NotNull PsiElement scope, @NotNull PsiElement originalAnchor) {
    // Default keeps the function anchor unchanged; scope and originalAnchor are available to
    // overriding dialects.
    return currentAnchor;
  }

  public boolean strictNullChecks(@NotNull PsiElement context) {
    // Plain JavaScript never has strict null checks.
    if (!DialectDetector.isTypeScript(context)) {
      return false;
    }
    else {
      // For TypeScript the setting comes from the config found for the containing file; with no
      // config found the answer is false.
      TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(context.getContainingFile());
      return config != null && config.strictNullChecks();
    }
  }

  public JSStubBasedScopeHandler getStubBasedScopeHandler() {
    return JSStubBasedScopeHandler.INSTANCE;
  }

  @Nullable
  public PsiElement resolveLimited(@NotNull PsiPolyVariantReference reference, @NotNull String referenceName) {
    // Resolves by name locally through stub-based tree lookup, not through the full resolver.
    return JSStubBasedPsiTreeUtil.resolveReferenceLocally(reference, referenceName);
  }

}
