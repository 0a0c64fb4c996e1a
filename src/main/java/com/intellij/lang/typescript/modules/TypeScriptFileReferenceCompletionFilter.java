/*
 * Builds the file filter for path completion in TypeScript code. createFileFilter chooses by
 * context: with no valid element it accepts everything; literals and comments get the default
 * filter with type files kept; import declarations with module text get the default filter. Any
 * other element gets this class, configured with the TypeScript extensions (plus ".json" when
 * resolveJsonModule is set) and the wildcard suffix patterns. value applies the base filter first,
 * then accepts a file whose name has one of those extensions or ends with one of the patterns.
 * Directories always pass, so navigation into folders keeps working.
 */
package com.intellij.lang.typescript.modules;

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSDefaultFileReferenceCompletionFilter;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.typescript.modules.resolver.TypeScriptFileReferenceContext;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SmartList;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptFileReferenceCompletionFilter extends JSDefaultFileReferenceCompletionFilter {
  /**
   * Extensions including the leading dot, such as ".ts" or ".json".
   */
  private final String @NotNull [] myExtensionsWithDot;
  /**
   * Suffixes taken from wildcard module declarations, such as ".svg" from "*.svg".
   */
  private final @NotNull Collection<String> myPatterns;

  public static @NotNull Condition<PsiFileSystemItem> createFileFilter(@Nullable PsiElement element, @Nullable TypeScriptConfig config) {
    if (element == null || !element.isValid()) {
      //no usable context: accept everything
      return Conditions.alwaysTrue();
    }
    else if (element instanceof JSLiteralExpression || element instanceof PsiComment) {
      //literals and comments: default filter that keeps type files
      return new JSDefaultFileReferenceCompletionFilter(element) {
        @Override
        protected boolean shouldExcludeTypes() {
          return false;
        }
      };
    }
    else if (element instanceof ES6ImportDeclaration && ((ES6ImportDeclaration)element).getImportModuleText() != null) {
      // This case does not override shouldExcludeTypes, so the base class's own choice applies.
      return new JSDefaultFileReferenceCompletionFilter(element);
    }
    else {
      // Extension and pattern lookups use the original file rather than a completion copy.
      PsiFile psiFile = element.getContainingFile().getOriginalFile();
      String[] extensionsWithDot = TypeScriptFileReferenceContext.getTypeScriptExtensionsWithDot(config);

      if (config != null && config.resolveJsonModule()) {
        // ArrayUtil.append returns a new array holding the extra ".json" entry.
        extensionsWithDot = ArrayUtil.append(extensionsWithDot, ".json");
      }
      Collection<String> patterns = getAcceptablePatterns(element);
      return new TypeScriptFileReferenceCompletionFilter(psiFile, extensionsWithDot, patterns);
    }
  }

  TypeScriptFileReferenceCompletionFilter(@Nullable PsiFile file, @NotNull String[] extensionsWithDot,
                                          @NotNull Collection<String> patterns) {
    super(file);
    myExtensionsWithDot = extensionsWithDot;
    myPatterns = patterns;
  }

  @Override
  protected boolean shouldExcludeTypes() {
    return false;
  }

  @Override
  public boolean value(PsiFileSystemItem file) {
    // A rejection by the base filter is final; extensions and patterns can only narrow what it
    // accepts.
    if (!super.value(file)) {
      return false;
    }
    if (file instanceof PsiFile) {
      final String fileName = file.getName();
      // findExtension returns non-null when the name ends with one of the configured extensions,
      // so "a.ts" passes at once.
      final String extension = JSFileReferencesUtil.findExtension(fileName, myExtensionsWithDot);
      if (extension != null) {
        return true;
      }
      for (String p : myPatterns) {
        // For example, the pattern ".svg" accepts "logo.svg" even though it has no TypeScript
        // extension.
        if (fileName.endsWith(p)) {
          return true;
        }
      }
      return false;
    }
    else {
      // do not filter directories
      return true;
    }
  }

  private static @NotNull Collection<String> getAcceptablePatterns(@Nullable PsiElement element) {
    // Wildcard modules come from indexes, so dumb mode yields no patterns, and that empty result
    // is not cached.
    if (element == null || DumbService.isDumb(element.getProject())) {
      return Collections.emptySet();
    }
    PsiFile file = element.getContainingFile();
    if (file == null) {
      return Collections.emptySet();
    }

    // Cached per file and recomputed after any PSI modification in the project.
    return CachedValuesManager.getCachedValue(file, () -> {
      Collection<TypeScriptModule> modules = TypeScriptUtil.getAllPatternExternalModules(file.getProject(), file);
      SmartList<String> patterns = new SmartList<>();
      for (TypeScriptModule module : modules) {
        String moduleText = module.getExternalModuleText();
        if (moduleText == null) continue;
        String moduleName = JSStringUtil.unquoteAndUnescapeString(moduleText);
        // The length check drops a lone "*". Only leading wildcards count: "*.svg" gives ".svg",
        // while "foo*" is ignored.
        if (moduleName.length() > 1 && moduleName.startsWith("*")) {
          patterns.add(StringUtil.trimStart(moduleName, "*"));
        }
      }
      return CachedValueProvider.Result.create(patterns, PsiModificationTracker.MODIFICATION_COUNT);
    });
  }
}
