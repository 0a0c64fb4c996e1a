/*
 * Picks a handler factory for a JavaScript dialect and decides which import styles may be inserted
 * at a PSI location. forElement detects the element's language and forLanguage looks up an
 * extension registered for it, falling back to a shared default instance. createImportFactories
 * lists the ES6 import factory before the CommonJS require factory, so createAddImportExecutor,
 * which takes the first entry, prefers ES6 whenever both apply. Availability depends on the
 * dialect's features, CommonJSUtil's cjs and mjs file tests, and checkModuleStatus.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.completion.JSCompletionKeywordsContributor;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.ES6ImportExecutorFactory;
import com.intellij.lang.javascript.modules.imports.JSAddImportExecutor;
import com.intellij.lang.javascript.modules.imports.JSImportExecutorFactory;
import com.intellij.lang.javascript.modules.imports.JSRequireExecutorFactory;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.ultimate.PluginVerifier;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSHandlersFactory {
  public JSHandlersFactory() {
    PluginVerifier.verifyUltimatePlugin();
  }

  public static final LanguageExtension<JSHandlersFactory> EP_NAME = new LanguageExtension<>("JavaScript.handlersFactory");
  /**
   * Built during class initialization, so the constructor's verification call runs when this class
   * is first loaded.
   */
  private static final JSHandlersFactory DEFAULT_INSTANCE = new JSHandlersFactory();

  public static @NotNull JSHandlersFactory forElement(@Nullable PsiElement element) {
    Language dialect = element != null ? DialectDetector.languageOfElement(element) : null;
    return forLanguage(dialect);
  }

  public static @NotNull JSHandlersFactory forLanguage(@Nullable Language dialect) {
    // A null dialect and a dialect with no registered extension both yield DEFAULT_INSTANCE, so
    // the result is never null.
    JSHandlersFactory dialectSpecificFactory = dialect != null ? EP_NAME.forLanguage(dialect) : null;
    return dialectSpecificFactory != null ? dialectSpecificFactory : DEFAULT_INSTANCE;
  }

  public final @Nullable JSAddImportExecutor createAddImportExecutor(@NotNull PsiElement place) {
    final List<JSImportExecutorFactory> factories = createImportFactories(place);
    // Null when neither style is allowed; when both are allowed the ES6 factory wins because it
    // was added first.
    return factories.isEmpty() ? null : factories.get(0).createExecutor(place);
  }

  public @NotNull List<JSImportExecutorFactory> createImportFactories(@NotNull PsiElement place) {
    final ArrayList<JSImportExecutorFactory> list = new ArrayList<>();
    if (isES6ImportAvailable(place)) {
      list.add(ES6ImportExecutorFactory.FACTORY);
    }
    if (isCommonJSAvailable(place)) {
      list.add(JSRequireExecutorFactory.FACTORY);
    }
    return list;
  }

  /**
   * Overridable form; the overload below passes ResolveResult.EMPTY_ARRAY, so subclasses only need
   * to override this one.
   */
  public @NotNull JSImportPlaceInfo createImportPlaceInfo(@NotNull PsiElement place, ResolveResult @NotNull [] suggestions) {
    return new JSImportPlaceInfo(place, suggestions);
  }

  public final @NotNull JSImportPlaceInfo createImportPlaceInfo(@NotNull PsiElement place) {
    return createImportPlaceInfo(place, ResolveResult.EMPTY_ARRAY);
  }

  public static boolean isES6ImportAvailable(@NotNull PsiElement place) {
    final DialectOptionHolder holder = DialectDetector.dialectOfElement(place);
    if (holder == null) return false;
    if (!holder.hasFeature(JSLanguageFeature.IMPORT_DECLARATIONS)) return false;
    // Plain JavaScript may use either module style, so the file kind and module status decide;
    // other dialects with import declarations always allow them.
    if (holder.isJavaScript()) {
      final PsiFile file = place.getContainingFile();
      if (file != null && CommonJSUtil.isCjsFile(file)) {
        return false;
      }
      return checkModuleStatus(place, false);
    }
    return true;
  }

  /**
   * Tells whether the requested style (require when commonJS is true, ES6 otherwise) is allowed.
   * An enclosing ES6 external module allows only ES6. Otherwise a module status owner rejects only
   * the opposite style, so a status other than ES6 or COMMONJS allows both. With neither, the
   * answer is whether a non-strict export scope exists.
   */
  private static boolean checkModuleStatus(@NotNull PsiElement place, boolean commonJS) {
    PsiElement module = ES6PsiUtil.findExternalModule(place, false);
    if (module != null) {
      // inside an ES6 module only ES6 imports are available
      return !commonJS;
    }
    JSModuleStatusOwner owner = ES6PsiUtil.getModuleStatusOwner(place);
    if (owner != null) {
      // For commonJS true, an owner whose status is ES6 gives false and any other status gives
      // true; for commonJS false, only COMMONJS gives false.
      JSModuleStatusOwner.ModuleStatus toCompare = commonJS ? JSModuleStatusOwner.ModuleStatus.ES6 : JSModuleStatusOwner.ModuleStatus.COMMONJS;
      return owner.getModuleStatus() != toCompare;
    }
    JSElement scope = ES6PsiUtil.getNonStrictExportScope(place);
    return scope != null;
  }

  private static boolean isCommonJSAvailable(@NotNull PsiElement place) {
    // Require calls are never offered from inside an XML literal expression.
    if (place instanceof JSXmlLiteralExpression) {
      return false;
    }
    if (DialectDetector.isJavaScript(place)) {
      final PsiFile placeFile = place.getContainingFile();
      // Mirror of the cjs test in isES6ImportAvailable: an mjs file never gets require.
      if (placeFile != null && CommonJSUtil.isMjsFile(placeFile)) {
        return false;
      }
      return checkModuleStatus(place, true);
    }
    return false;
  }

  /**
   * Default implementations; factories registered under EP_NAME for a dialect can override these.
   */
  public @NotNull JSCompletionKeywordsContributor newCompletionKeywordsContributor() {
    return new JSCompletionKeywordsContributor();
  }

  public @NotNull Class<? extends JSCodeStyleSettings> getCodeStyleSettingsClass() {
    return JSCodeStyleSettings.class;
  }
}
