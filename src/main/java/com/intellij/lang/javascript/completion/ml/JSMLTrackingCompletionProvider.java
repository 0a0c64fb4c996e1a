/*
 * Wraps another completion provider and records which kind of JavaScript completion it belongs to
 * while it runs. addCompletions stores the wrapper's Kind in the JS_PROVIDER thread-local, lets
 * the delegate add its variants, then clears the value. Code called by the delegate on the same
 * thread can therefore read the active kind. Kind maps provider classes to constants so that
 * ofProvider can find the Kind for a provider instance.
 */
package com.intellij.lang.javascript.completion.ml;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.lang.ecmascript6.completion.ES6ClassMemberCompletionProvider;
import com.intellij.lang.ecmascript6.completion.ES6ImportExportDefaultCompletionProvider;
import com.intellij.lang.ecmascript6.completion.ES6ImportExportSpecifierCompletionProvider;
import com.intellij.lang.ecmascript6.completion.ES6PropertyCompletionProvider;
import com.intellij.lang.javascript.completion.JSAwaitCompletionProvider;
import com.intellij.lang.javascript.completion.JSDestructuringPropertyCompletionProvider;
import com.intellij.lang.javascript.completion.JSDocParamReferenceCompletionProvider;
import com.intellij.lang.javascript.completion.JSDocTagsCompletionProvider;
import com.intellij.lang.javascript.completion.JSKeywordsCompletionProvider;
import com.intellij.lang.javascript.completion.JSOptChainCompletionProvider;
import com.intellij.lang.javascript.completion.JSParameterCompletionProvider;
import com.intellij.lang.javascript.completion.JSPropertyNameCompletionProvider;
import com.intellij.lang.javascript.completion.JSQualifiedElementNameCompletionProvider;
import com.intellij.lang.javascript.completion.JSReferenceCompletionProvider;
import com.intellij.lang.javascript.completion.JSTextReferenceCompletionProvider;
import com.intellij.lang.javascript.completion.TypeScriptDirectivesCompletionProvider;
import com.intellij.openapi.util.Key;
import com.intellij.util.ProcessingContext;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSMLTrackingCompletionProvider extends CompletionProvider<CompletionParameters> {
  public static final Key<Kind> JS_PROVIDER_KEY = Key.create("js.completion.provider.kind");

  /**
   * Holds the Kind of the provider running on this thread, or null outside a wrapped call; in this
   * class it is set and cleared only around the delegate call in addCompletions.
   */
  public static final ThreadLocal<Kind> JS_PROVIDER = new ThreadLocal<>();

  @NotNull
  private final Kind myKind;
  @NotNull
  private final CompletionProvider<? super CompletionParameters> myDelegate;

  /**
   * The kind is fixed per wrapper and published to JS_PROVIDER each time the delegate runs.
   */
  public JSMLTrackingCompletionProvider(@NotNull Kind kind, @NotNull CompletionProvider<? super CompletionParameters> delegate) {
    myKind = kind;
    myDelegate = delegate;
  }

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    try {
      JS_PROVIDER.set(myKind);
      // addCompletionVariants is the delegate's public entry point, so its own addCompletions runs
      // while the kind set just above is visible.
      myDelegate.addCompletionVariants(parameters, context, result);
    }
    finally {
      // Removed in finally, so an exception from the delegate cannot leave a stale kind for later
      // work on the same thread.
      JS_PROVIDER.remove();
    }
  }

  public enum Kind {
    IMPORT_EXPORT_SPECIFIER(ES6ImportExportSpecifierCompletionProvider.class),
    IMPORT_EXPORT_DEFAULT(ES6ImportExportDefaultCompletionProvider.class),
    CLASS_MEMBER(ES6ClassMemberCompletionProvider.class),
    PROPERTY(JSPropertyNameCompletionProvider.class),
    ES6_PROPERTY(ES6PropertyCompletionProvider.class),
    PARAMETER(JSParameterCompletionProvider.class),
    DOC_TAGS(JSDocTagsCompletionProvider.class),
    KEYWORDS(JSKeywordsCompletionProvider.class),
    REFERENCE(JSReferenceCompletionProvider.class),
    AWAIT(JSAwaitCompletionProvider.class),
    OPT_CHAIN(JSOptChainCompletionProvider.class),
    QUALIFIED_ELEMENT_NAME(JSQualifiedElementNameCompletionProvider.class),
    DESTRUCTURING_PROPERTY(JSDestructuringPropertyCompletionProvider.class),
    /**
     * Text and doc references share one provider class, so they carry no class and are told apart
     * in ofProvider.
     */
    TEXT_REFERENCE(null),
    DOC_REFERENCE(null),
    DOC_PARAM_NAME(JSDocParamReferenceCompletionProvider.class),
    TS_DIRECTIVE(TypeScriptDirectivesCompletionProvider.class),
    ;

    /**
     * Filled in the static block below rather than in the constructor, because enum constants are
     * built before the enum's other static fields are initialized.
     */
    private static final Map<Class<? extends CompletionProvider<CompletionParameters>>, Kind> CLASS_TO_KIND = new HashMap<>();

    private final Class<? extends CompletionProvider<CompletionParameters>> myProviderClass;

    Kind(@Nullable Class<? extends CompletionProvider<CompletionParameters>> providerClass) {
      myProviderClass = providerClass;
    }

    /**
     * Lookup is by exact runtime class, so unlisted providers and subclasses of listed ones give
     * null; JSTextReferenceCompletionProvider is checked first because its kind depends on
     * isJSDoc.
     */
    @Nullable
    public static Kind ofProvider(@NotNull CompletionProvider<CompletionParameters> provider) {
      if (provider instanceof JSTextReferenceCompletionProvider) {
        return ((JSTextReferenceCompletionProvider)provider).isJSDoc() ? DOC_REFERENCE : TEXT_REFERENCE;
      }
      return CLASS_TO_KIND.get(provider.getClass());
    }

    static {
      // Both null-class constants are also put under the null key, where DOC_REFERENCE, coming
      // later, replaces TEXT_REFERENCE; ofProvider never queries null because getClass() never
      // returns null.
      for (Kind value : values()) {
        CLASS_TO_KIND.put(value.myProviderClass, value);
      }
    }
  }
}
