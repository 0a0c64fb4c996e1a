/*
 * Adds references to string literals in two RequireJS forms. The first form is entries of a
 * dependency array passed to an unqualified define or require call. The second is values inside
 * the paths object of require.config({...}). For dependency entries, the provider strips
 * loader-plugin prefixes, anything up to a '?', and trailing '!' suffixes. It tracks in diff the
 * literal offset where the remaining path starts, so references cover the right characters. For
 * config paths, it builds file references that may omit the extension.
 */
package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.javascript.JSFileReference;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.position.FilterPattern;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class JSAmdReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(final @NotNull PsiReferenceRegistrar registrar) {
    // requirejs: define/require(['moduleName1', 'moduleName2'], function(){})
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(JSLiteralExpression.class).and(new FilterPattern(new ElementFilter() {
      @Override
      public boolean isAcceptable(Object element, PsiElement context) {
        // Only a literal sitting directly in an array literal qualifies, such as 'a' in
        // define(['a'], ...).
        PsiElement parent = ((PsiElement)element).getParent();
        if (!(parent instanceof JSArrayLiteralExpression)) return false;
        // The array's parent is examined for an enclosing call; a null method reference rejects
        // the literal.
        final JSReferenceExpression methodExpression = JSUtils.getMethodNameIfInsideCall(parent.getParent());

        // The qualifier check excludes calls like obj.require([...]), and literals in TypeScript
        // are never accepted here.
        return methodExpression != null &&
               isNameDefineOrRequire(methodExpression) &&
               methodExpression.getQualifier() == null &&
               !DialectDetector.isTypeScript(methodExpression);
      }

      public boolean isNameDefineOrRequire(@NotNull JSReferenceExpression methodExpression) {
        String methodName = methodExpression.getReferenceName();
        return "define".equals(methodName) || "require".equals(methodName);
      }

      @Override
      public boolean isClassAcceptable(Class hintClass) {
        // All filtering happens in isAcceptable, so no class is rejected up front.
        return true;
      }
    })), new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(final @NotNull PsiElement psiElement, final @NotNull ProcessingContext processingContext) {
        // The text is unquoted here, which is why diff starts at 1 below.
        String literalExpressionValue = StringUtil.unquoteString(psiElement.getText());

        // Absolute and protocol-relative URLs are left without references.
        if (literalExpressionValue.startsWith("http:") || literalExpressionValue.startsWith("https:") ||
            literalExpressionValue.startsWith("//")) {
          return PsiReference.EMPTY_ARRAY;
        }
        // Offset within the literal text where the resolved path begins; 1 skips the opening
        // quote.
        int diff = 1;
        int i = literalExpressionValue.indexOf('!');
        if (i != -1) {
          // Compares the first i characters of "text" with the plugin prefix. For 'text!tpl.html',
          // i is 4 and it matches, so no references are made. A prefix longer than four characters
          // never matches.
          if ("text".regionMatches(0, literalExpressionValue, 0, i)) { // text plugin
            return PsiReference.EMPTY_ARRAY;
          }
          else { // requirejs loader plugin (ignore loader plugin part if there is one)
            // For 'css!style', i is 3, so the value becomes 'style' and diff becomes 1 + 4 = 5.
            literalExpressionValue = literalExpressionValue.substring(i + 1);
            diff += i + 1;
          }
        }
        // Everything through the first '?' is dropped. For 'a?b/c', the value becomes 'b/c' and
        // diff grows by 2.
        i = literalExpressionValue.indexOf('?');
        if (i != -1) {
          literalExpressionValue = literalExpressionValue.substring(i + 1);
          diff += i + 1;
        }

        // A trailing '!' part is cut from the end, so diff, which counts from the start, stays
        // unchanged. For example, 'css!style!x' ends up as 'style'.
        i = literalExpressionValue.lastIndexOf('!');
        if (i != -1) {
          literalExpressionValue = literalExpressionValue.substring(0, i);
        }

        // These are built-in dependency names with no file to resolve.
        if ("require".equals(literalExpressionValue) ||
            "exports".equals(literalExpressionValue) ||
            "module".equals(literalExpressionValue)) {
          return PsiReference.EMPTY_ARRAY;
        }

        // diff shifts the file references past the quote and any removed prefix.
        PsiReference[] references = JSModuleReferenceContributor.getReferences(literalExpressionValue, psiElement, diff, this);

        // A name that is also a valid property name may denote a non-file module, so a
        // JSNonFileAmdModuleReference is appended alongside the file references.
        if (JSSymbolUtil.isValidPropertyName(literalExpressionValue)) {
          references = ArrayUtil.append(references, new JSNonFileAmdModuleReference(psiElement, literalExpressionValue), PsiReference.class);
        }
        return references;
      }
    });

    // requirejs: require.config({paths: {jquery: './lib/path/file', ...}, ...})
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(JSLiteralExpression.class).and(new FilterPattern(new ElementFilter() {
      @Override
      public boolean isAcceptable(Object element, PsiElement context) {
        // The literal must be a property value two levels below a property named paths. That
        // property sits in an object literal passed as an argument to require.config, where
        // require itself is unqualified.
        PsiElement parent = ((PsiElement)element).getParent();
        if (!(parent instanceof JSProperty)) return false;
        parent = parent.getParent().getParent();
        if (parent instanceof JSProperty && "paths".equals(((JSProperty)parent).getName())) {
          parent = parent.getParent().getParent();
          if (!(parent instanceof JSArgumentList)) return false;
          parent = parent.getParent();
          if (!(parent instanceof JSCallExpression)) return false;
          final JSExpression methodExpr = ((JSCallExpression)parent).getMethodExpression();
          if (methodExpr instanceof JSReferenceExpression && "config".equals(((JSReferenceExpression)methodExpr).getReferenceName())) {
            JSExpression qualifier = ((JSReferenceExpression)methodExpr).getQualifier();
            return qualifier instanceof JSReferenceExpression && "require".equals(((JSReferenceExpression)qualifier).getReferenceName()) &&
                   ((JSReferenceExpression)qualifier).getQualifier() == null;
          }
        }
        return false;
      }

      @Override
      public boolean isClassAcceptable(Class hintClass) {
        // As above, the real filtering is done in isAcceptable.
        return true;
      }
    })), new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(final @NotNull PsiElement psiElement, final @NotNull ProcessingContext processingContext) {
        final String literalExpressionValue = psiElement.getText();

        // Offset 1 skips the opening quote, and the suitable file types are limited to JavaScript
        // file types.
        FileReferenceSet set = new FileReferenceSet(StringUtil.unquoteString(literalExpressionValue), psiElement, 1, this,
                                                    false, true, DialectDetector.JAVASCRIPT_FILE_TYPES_ARRAY) {
          @Override
          public FileReference createFileReference(final TextRange range, final int index, final String text) {
            // Each path segment gets a JSFileReference with
            // JSFileReferencesUtil.IMPLICIT_EXTENSIONS, so a path without an extension, such as
            // './lib/path/file', can still resolve.
            return new JSFileReference(text, index, range, this) {
              @Override
              public String @NotNull [] getImplicitExtensions() {
                return JSFileReferencesUtil.IMPLICIT_EXTENSIONS;
              }
            };
          }
        };
        return set.getAllReferences();
      }
    });
  }
}
