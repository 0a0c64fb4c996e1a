/*
 * Works out which JavaScript-family dialect applies to a PSI element, a PSI file or a virtual
 * file, and answers questions about it such as TypeScript, ActionScript, Flow, JSX or ES6. Element
 * queries go through languageOfElement to a Language, then to that dialect's DialectOptionHolder.
 * File dialects are computed by dialectOfFileNoCache and cached on each PsiFile through a
 * parameterized cached value that depends on that file. For virtual files, the substituted file
 * type is combined with a configured language level, read first from a persistent attribute on the
 * parent directory, then from project settings, then from a default.
 */
package com.intellij.lang.javascript;

import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.impl.JSBlockStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.lang.javascript.types.JavaScriptDialectFileType;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.intellij.psi.FilePropertyKey;
import com.intellij.psi.FilePropertyKeyImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.xml.XmlElement;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.indexing.SubstitutedFileType;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DialectDetector {
  /**
   * Persistent string attribute holding a language level id; getConfiguredJSLevel reads it from a
   * file's parent directory and parses it with JSLanguageLevel.ofId.
   */
  public static final FilePropertyKey<String> KEY =
    FilePropertyKeyImpl.createPersistentStringKey("JS_LANGUAGE_LEVEL", new FileAttribute("js_language_level_persistence", 5, true));
  /**
   * Plain JavaScript file types; getLanguageDialectForJSFile merges the configured level with a
   * file type's default dialect only when the substituted file type is one of these.
   */
  public static final FileType[] JAVASCRIPT_FILE_TYPES_ARRAY = new FileType[]{
    JavaScriptSupportLoader.JAVASCRIPT,
    ES6FileType.INSTANCE,
    JSXHarmonyFileType.INSTANCE,
    FlowJSFileType.INSTANCE
  };
  /**
   * Immutable list built from the array, used for the membership test in
   * getLanguageDialectForJSFile.
   */
  public static final Collection<FileType> JAVASCRIPT_FILE_TYPES = List.of(JAVASCRIPT_FILE_TYPES_ARRAY);
  /**
   * Key under which each PsiFile keeps its computed dialect.
   */
  private static final Key<ParameterizedCachedValue<JSLanguageDialect, PsiFile>> KEY_DIALECT_HOLDER =
    Key.create("JavaScript.Dialect.Holder");
  
  /**
   * Computes the dialect without the cache and makes the file the result's dependency, so the
   * cached value is recomputed after that file changes; the result may be null.
   */
  private static final ParameterizedCachedValueProvider<JSLanguageDialect, PsiFile> PROVIDER =
    file -> CachedValueProvider.Result.create(dialectOfFileNoCache(file), file);
  
  private DialectDetector() {
  }
  
  /**
   * Returns null for a null element or for a language that is not itself a JSLanguageDialect, such
   * as HTML; unlike languageDialectOfElement, base languages are not searched.
   */
  @Nullable
  public static DialectOptionHolder dialectOfElement(@Nullable PsiElement element) {
    if (element == null) return null;
    final Language language = languageOfElement(element);
    return language instanceof JSLanguageDialect
           ? ((JSLanguageDialect)language).getOptionHolder()
           : null;
  }
  
  /**
   * Null element, or an element whose language has no dialect, gives false.
   */
  public static boolean hasFeature(@Nullable PsiElement element, final @NotNull JSLanguageFeature feature) {
    return element != null && hasFeature(dialectOfElement(element), feature);
  }
  
  public static boolean hasFeature(@Nullable DialectOptionHolder dialect, final @NotNull JSLanguageFeature feature) {
    return dialect != null && dialect.hasFeature(feature);
  }
  
  /**
   * Checked in order: a dialect language is returned as is, HTML files get none, MXML/FXG files
   * and swf/swc binaries map to ECMAScript L4, and otherwise the virtual file is resolved by
   * getLanguageDialect. Null here makes getJSDialectOfFile fall back to plain JavaScript.
   */
  private static @Nullable JSLanguageDialect dialectOfFileNoCache(final @NotNull PsiFile file) {
    Language language = file.getLanguage();
    if (language instanceof JSLanguageDialect) return (JSLanguageDialect)language;
    else {
      if (language == HTMLLanguage.INSTANCE) return null;
      
      if (JavaScriptSupportLoader.isMxmlOrFxgFile(file)) return JavaScriptSupportLoader.ECMA_SCRIPT_L4;
      // Uses the original file so a non-physical copy still reaches the virtual file of the file
      // it was copied from.
      final VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
      
      // Extension comparison ignores case, so "SWC" matches as well as "swc".
      if (virtualFile != null && ("swf".equalsIgnoreCase(virtualFile.getExtension()) ||
                                  "swc".equalsIgnoreCase(virtualFile.getExtension()))) {
        return JavaScriptSupportLoader.ECMA_SCRIPT_L4;
      }
      else {
        if (virtualFile != null) {
          final JSLanguageDialect languageFileDialect = getLanguageDialect(virtualFile, file.getProject());
          if (languageFileDialect != null) return languageFileDialect;
        }
        return null;
      }
    }
  }
  
  /**
   * A leaf token whose context is a JS element reports that element's language, so tokens carry
   * the dialect of their JS node. XML elements inside MXML/FXG files report ECMAScript L4 instead
   * of XML. Anything else reports its own language.
   */
  public static @NotNull Language languageOfElement(final @NotNull PsiElement element) {
    if (element instanceof LeafPsiElement) {
      PsiElement parent = element.getContext();
      
      if (parent instanceof JSElement) {
        return parent.getLanguage();
      }
    }
    
    if (element instanceof XmlElement) {
      final PsiFile file = element.getContainingFile();
      
      if (JavaScriptSupportLoader.isMxmlOrFxgFile(file)) return JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    }
    return element.getLanguage();
  }
  
  /**
   * Resolution order: XML-backed classes are ECMAScript L4, files use their cached dialect,
   * top-level embedded content uses its file or parser language, and other elements take the
   * language of the nearest qualifying context.
   */
  public static @NotNull Language calculateJSLanguage(final @NotNull PsiElement element) {
    if (element instanceof XmlBackedJSClass) {
      return JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    }

    if (element instanceof PsiFile) {
      return getJSDialectOfFile((PsiFile)element);
    }

    PsiElement parent = element.getContext();
    // Embedded content not nested in another JS element is a script root: inside a JSFile it takes
    // the file's language, elsewhere the language is looked up from its element type for the
    // containing file.
    if (element instanceof JSEmbeddedContent && !(parent instanceof JSElement)) {
      final PsiFile file = element.getContainingFile();
      Language language = file instanceof JSFile
                          ? file.getLanguage()
                          : JSEmbeddedContentImpl.getLanguageForParser(((JSEmbeddedContent)element).getElementType(), file,
                                                                       element.getProject());
      return language;
    }

    // Climbs by context rather than parent, stopping at the first stub-based JS element, block
    // statement or embedded content and using its language; reaching a file uses that file's
    // cached dialect.
    while (parent != null) {
      if (parent instanceof JSStubElementImpl || parent instanceof JSBlockStatementImpl ||
          parent instanceof JSEmbeddedContent) {
        return parent.getLanguage();
      }
      if (parent instanceof PsiFile) {
        return getJSDialectOfFile((PsiFile)parent);
      }
      parent = parent.getContext();
    }
    // The chain ended without a file: an invalid element throws, a valid one defaults to plain
    // JavaScript.
    if (!element.isValid()) throw new PsiInvalidElementAccessException(element);
    return JavascriptLanguage.INSTANCE;
  }

  /**
   * Reads or fills the per-file cache; a null result, for example from an HTML file, is replaced
   * by plain JavaScript so callers never get null.
   */
  private static @NotNull JSLanguageDialect getJSDialectOfFile(final @NotNull PsiFile file) {
    final JSLanguageDialect cached =
      CachedValuesManager.getManager(file.getProject()).getParameterizedCachedValue(file, KEY_DIALECT_HOLDER, PROVIDER, false, file);
    return cached != null ? cached : JavascriptLanguage.INSTANCE;
  }

  /**
   * Walks base languages, so a language that derives from a JS dialect without being one resolves
   * to that dialect; null when no language in the chain is a dialect.
   */
  public static @Nullable JSLanguageDialect languageDialectOfElement(final @NotNull PsiElement element) {
    Language language = languageOfElement(element);

    while (language != null) {
      if (language instanceof JSLanguageDialect) return ((JSLanguageDialect)language);
      language = language.getBaseLanguage();
    }

    return null;
  }

  public static boolean isTypeScript(final @NotNull PsiElement element) {
    final DialectOptionHolder dialect = dialectOfElement(element);
    return dialect != null && dialect.isTypeScript;
  }

  public static boolean isActionScript(final @NotNull PsiElement element) {
    final DialectOptionHolder dialect = dialectOfElement(element);
    // Identity comparison: only the ECMA_4 option holder counts as ActionScript.
    return dialect == DialectOptionHolder.ECMA_4;
  }

  public static boolean isJavaScript(final @NotNull PsiElement element) {
    final DialectOptionHolder dialect = dialectOfElement(element);
    // A missing dialect counts as JavaScript, so elements of non-JS languages also return true
    // here.
    return dialect == null || dialect.isJavaScript();
  }

  /**
   * Decided by the language id string alone, matching only "VueJS" or "AngularJS".
   */
  public static boolean isTemplateJavaScript(final @NotNull PsiElement element) {
    final String languageId = languageOfElement(element).getID();
    return "VueJS".equals(languageId) || "AngularJS".equals(languageId);
  }

  public static boolean isJavaScriptFamily(final @NotNull PsiElement element) {
    // Any element that is not ActionScript counts, including ones with no JS dialect at all.
    return !isActionScript(element);
  }

  public static boolean hasJSSyntax(final @NotNull PsiElement element) {
    final DialectOptionHolder optionHolder = dialectOfElement(element);
    return optionHolder != null && optionHolder.hasJSSyntax();
  }

  public static boolean isES6(final @NotNull PsiElement element) {
    final DialectOptionHolder optionHolder = dialectOfElement(element);
    return optionHolder != null && optionHolder.isECMA6;
  }

  /**
   * For TypeScript with a preferable tsconfig, its target decides: ES6 or NEXT gives true and any
   * other target false, whatever isECMA6 says. Without such a config, or for other dialects,
   * isECMA6 decides.
   */
  public static boolean isES6OrES6Target(final @NotNull PsiElement element) {
    final DialectOptionHolder optionHolder = dialectOfElement(element);
    if (optionHolder != null && optionHolder.isTypeScript) {
      final TypeScriptConfig config = TypeScriptConfigService.Provider.get(element.getProject())
        .getPreferableConfig(element.getContainingFile().getVirtualFile());
      if (config != null) {
        return config.getLanguageTarget() == TypeScriptConfig.LanguageTarget.ES6 ||
               config.getLanguageTarget() == TypeScriptConfig.LanguageTarget.NEXT;
      }
    }
    return optionHolder != null && optionHolder.isECMA6;
  }

  public static boolean isFlow(final @NotNull PsiElement element) {
    final DialectOptionHolder optionHolder = dialectOfElement(element);
    return optionHolder != null && optionHolder.isFlow;
  }
  
  @Contract("null->false")
  public static boolean isJSX(final @Nullable PsiElement element) {
    // A null element reaches dialectOfElement, which returns null, so the result is false as the
    // contract states.
    final DialectOptionHolder optionHolder = dialectOfElement(element);
    return optionHolder != null && optionHolder.isJSX();
  }
  
  /**
   * Uses only the file type's own language, with no substitution and no configured level.
   */
  public static @Nullable JSLanguageDialect getJSLanguageFromFileType(final @NotNull VirtualFile virtualFile) {
    final FileType fileType = virtualFile.getFileType();
    final Language language = fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : null;
    return language instanceof JSLanguageDialect ? (JSLanguageDialect) language : null;
  }

  /**
   * Three fallbacks in order: JS file types merged with the configured level, then the file type's
   * language, then the language LanguageUtil picks for PSI; null if none is a dialect.
   */
  public static @Nullable JSLanguageDialect getLanguageDialect(final @NotNull VirtualFile virtualFile, final @NotNull Project project) {
    JSLanguageDialect languageFileDialect = getLanguageDialectForJSFile(virtualFile, project);
    if (languageFileDialect != null) return languageFileDialect;

    languageFileDialect = getJSLanguageFromFileType(virtualFile);
    if (languageFileDialect != null) return languageFileDialect;

    final Language language = LanguageUtil.getLanguageForPsi(project, virtualFile);
    return language instanceof JSLanguageDialect ? (JSLanguageDialect) language : null;
  }
  
  public static @Nullable JSLanguageDialect getLanguageDialectForJSFile(
    final @NotNull VirtualFile virtualFile, final @NotNull Project project) {
    // Substitution lets project language mappings replace the file type; a SubstitutedFileType
    // wrapper is unwrapped through getFileType before the membership test.
    FileType fileType = SubstitutedFileType.substituteFileType(virtualFile, virtualFile.getFileType(), project);
    if (fileType instanceof SubstitutedFileType) fileType = ((SubstitutedFileType)fileType).getFileType();

    if (JAVASCRIPT_FILE_TYPES.contains(fileType)) {
      final JSLanguageLevel jsLanguageLevel = getConfiguredJSLevel(virtualFile, project);
      // Only JavaScriptDialectFileType supplies a default dialect; other types give null, leaving
      // the configured level to decide alone.
      final JSLanguageDialect langByType = fileType instanceof JavaScriptDialectFileType ?
        ((JavaScriptDialectFileType)fileType).getDefaultLanguage() : null;

      return getCombinedLanguageDialect(jsLanguageLevel, langByType);
    }

    return null;
  }

  public static @NotNull JSLanguageDialect getCombinedLanguageDialect(
    final @NotNull JSLanguageLevel configuredLanguageLevel,
    final @Nullable JSLanguageDialect forcedDialect) {
    // The forced dialect wins only when the configured level's dialect is not at least that
    // dialect; if the level's dialect already covers it, the configured dialect is kept, so a file
    // type can raise the dialect but never lower it.
    if (forcedDialect != null && !configuredLanguageLevel.getDialect().isAtLeast(forcedDialect)) {
      return forcedDialect;
    } else {
      return configuredLanguageLevel.getDialect();
    }
  }

  public static @NotNull JSLanguageLevel getConfiguredJSLevel(
    @Nullable PsiFile file,
    @NotNull Project project) {
    // A null file gives a null virtual file, which falls through to project settings.
    VirtualFile virtualFile = file != null ? file.getViewProvider().getVirtualFile() : null;
    return getConfiguredJSLevel(virtualFile, project);
  }

  public static @NotNull JSLanguageDialect getConfiguredJSVersion(@NotNull PsiFile file) {
    final VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    return getConfiguredJSVersion(virtualFile, file.getProject());
  }

  public static @NotNull JSLanguageLevel getConfiguredJSLevel(@Nullable VirtualFile virtualFile, @NotNull Project project) {
    // Light files map to their original and injected windows to their host, so copies and
    // fragments read the same directory attribute as the real file.
    if (virtualFile instanceof LightVirtualFile) {
      final VirtualFile originalFile = ((LightVirtualFile)virtualFile).getOriginalFile();
      if (originalFile != null) virtualFile = originalFile;
    }

    if (virtualFile instanceof VirtualFileWindow) virtualFile = ((VirtualFileWindow)virtualFile).getDelegate();
    JSLanguageLevel jsLanguageLevel = null;
    if (virtualFile != null) {
      // the level is persisted on the containing directory
      String value = KEY.getPersistentValue(virtualFile.getParent());
      jsLanguageLevel = value == null ? null : JSLanguageLevel.ofId(value);
    }
    // With no stored attribute on the directory, the project's root configuration is used, or
    // JSLanguageLevel.DEFAULT when there is none.
    if (jsLanguageLevel == null) {
      JSRootConfiguration rootConfiguration = JSRootConfiguration.getInstance(project);
      jsLanguageLevel = rootConfiguration != null ? rootConfiguration.getLanguageLevel() : JSLanguageLevel.DEFAULT;
    }
    return jsLanguageLevel;
  }

  public static @NotNull JSLanguageDialect getConfiguredJSVersion(@Nullable VirtualFile virtualFile, @NotNull Project project) {
    // Same lookup as getConfiguredJSLevel, reduced to the level's dialect.
    return getConfiguredJSLevel(virtualFile, project).getDialect();
  }
}
