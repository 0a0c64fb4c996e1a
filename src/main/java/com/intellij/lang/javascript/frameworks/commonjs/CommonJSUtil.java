package com.intellij.lang.javascript.frameworks.commonjs;

import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.JSDocModulesIndex;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CommonJS modules: what a module exports through {@code module.exports} and {@code exports}.
 */
public final class CommonJSUtil {
  public static final String MODULE = "module";
  public static final String EXPORTS = "exports";

  private CommonJSUtil() {
  }

  /** The module a {@code require("m")} call names ("m"); null for any other call. */
  public static @Nullable String getModulePathIfRequireCall(@NotNull com.intellij.lang.javascript.psi.JSCallExpression call) {
    JSExpression method = call.getMethodExpression();
    JSExpression[] arguments = call.getArguments();
    if (!(method instanceof JSReferenceExpression reference) || reference.getQualifier() != null ||
        !"require".equals(reference.getReferenceName()) || arguments.length != 1) {
      return null;
    }
    return arguments[0] instanceof com.intellij.lang.javascript.psi.JSLiteralExpression literal ? literal.getStringValue() : null;
  }

  /** The modules a {@code require("m")} call names, resolved from the call's place; empty for any other call. */
  public static @NotNull java.util.Collection<PsiElement> findReferencedModulesIfRequireCall(@NotNull com.intellij.lang.javascript.psi.JSCallExpression call) {
    String path = getModulePathIfRequireCall(call);
    return path == null ? java.util.Collections.emptyList()
                        : com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil.resolveModuleReference(call, path);
  }

  /** Whether the name is a CommonJS module's export object: {@code exports} or {@code module.exports}. */
  public static boolean isExportNamespace(@Nullable JSQualifiedName namespace) {
    if (namespace == null) return false;
    String qualifiedName = namespace.getQualifiedName();
    return EXPORTS.equals(qualifiedName) || (MODULE + "." + EXPORTS).equals(qualifiedName);
  }

  /**
   * Whether the declaration is what its file exports through {@code module.exports} or {@code exports}: assigned to it
   * ({@code module.exports = foo}, {@code exports.foo = foo}) or named in the object literal assigned to it
   * ({@code module.exports = {foo}}).
   */
  public static boolean isExportedWithModuleExports(@NotNull JSPsiElementBase element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return false;
    for (JSAssignmentExpression assignment : PsiTreeUtil.findChildrenOfType(file, JSAssignmentExpression.class)) {
      JSExpression target = assignment.getLOperand();
      if (target instanceof JSDefinitionExpression) target = ((JSDefinitionExpression)target).getExpression();
      if (!(target instanceof JSReferenceExpression)) continue;
      JSExpression qualifier = ((JSReferenceExpression)target).getQualifier();
      boolean wholeExports = isExportsText(target.getText());
      if (!wholeExports && (qualifier == null || !isExportsText(qualifier.getText()))) continue;
      JSExpression value = assignment.getROperand();
      if (wholeExports && value instanceof JSObjectLiteralExpression) {
        for (JSProperty property : ((JSObjectLiteralExpression)value).getProperties()) {
          // a shorthand property ({foo}) stands for the declaration of its name
          JSExpression propertyValue = property.getValue();
          if (propertyValue != null ? standsFor(propertyValue, element) : element.getName() != null && element.getName().equals(property.getName())) {
            return true;
          }
        }
      }
      else if (standsFor(value, element)) {
        return true;
      }
    }
    return false;
  }

  /** Whether the declaration is the value its file assigns to {@code module.exports} or {@code exports} as a whole ({@code module.exports = foo}). */
  public static boolean isModuleExportsAssigmentTarget(@NotNull JSPsiElementBase element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return false;
    for (JSAssignmentExpression assignment : PsiTreeUtil.findChildrenOfType(file, JSAssignmentExpression.class)) {
      JSExpression target = assignment.getLOperand();
      if (target instanceof JSDefinitionExpression) target = ((JSDefinitionExpression)target).getExpression();
      if (target != null && isExportsText(target.getText()) && standsFor(assignment.getROperand(), element)) return true;
    }
    return false;
  }

  private static boolean isExportsText(@NotNull String text) {
    return EXPORTS.equals(text) || (MODULE + "." + EXPORTS).equals(text);
  }

  private static boolean standsFor(@Nullable PsiElement value, @NotNull PsiElement element) {
    return value == element || value instanceof JSReferenceExpression && ((JSReferenceExpression)value).resolve() == element;
  }

  /**
   * The short key of a module name, the same for each way of naming one module: its last path segment without a script
   * extension ({@code ./lib/foo.js}, {@code lib/foo} and {@code foo} all give {@code foo}).
   */
  public static @NotNull String unifyModuleNameShortened(@NotNull String name) {
    String result = name.replace('\\', '/');
    while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
    result = result.substring(result.lastIndexOf('/') + 1);
    for (String extension : SCRIPT_EXTENSIONS) {
      if (result.endsWith(extension) && result.length() > extension.length()) {
        return result.substring(0, result.length() - extension.length());
      }
    }
    return result;
  }

  /** The files whose JSDoc comment declares the module ({@code @module name}), in the element's resolve scope. */
  public static @NotNull java.util.Collection<PsiElement> resolveJSDocCommentModules(@NotNull PsiElement element, @NotNull String name) {
    java.util.Set<PsiElement> files = new java.util.LinkedHashSet<>();
    for (JSDocComment comment : StubIndex.getElements(JSDocModulesIndex.KEY, name, element.getProject(), element.getResolveScope(),
                                                       JSDocComment.class)) {
      files.add(comment.getContainingFile());
    }
    return files;
  }

  private static final String[] SCRIPT_EXTENSIONS = {".js", ".jsx", ".mjs", ".cjs", ".ts", ".tsx"};

  /** Whether the file is a CommonJS module by its extension ({@code .cjs}, {@code .cts}). */
  public static boolean isCjsFile(@NotNull PsiFile file) {
    String name = file.getName();
    return name.endsWith(".cjs") || name.endsWith(".cts");
  }

  /** Whether the file is an ES module by its extension ({@code .mjs}, {@code .mts}). */
  public static boolean isMjsFile(@NotNull PsiFile file) {
    String name = file.getName();
    return name.endsWith(".mjs") || name.endsWith(".mts");
  }
}
