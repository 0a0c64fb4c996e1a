package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExportScopeProvider;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ES6 module helpers.
 */
public final class ES6PsiUtil {

  private ES6PsiUtil() {
  }

  /**
   * The file of the element when it is an ES6 module (it imports or exports at its top level), else null.
   */
  public static @Nullable PsiElement findExternalModule(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ImportDeclaration || child instanceof ES6ExportDeclaration || child instanceof ES6ExportDefaultAssignment) {
        return file;
      }
    }
    return null;
  }

  /** The default export ({@code export default ...}) written at the top level of the module, else null. */
  public static @Nullable ES6ExportDefaultAssignment findDefaultExport(@Nullable PsiElement module) {
    if (module == null) return null;
    for (PsiElement child = module.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ExportDefaultAssignment) return (ES6ExportDefaultAssignment)child;
    }
    return null;
  }

  /** The declarations the name of an import or export specifier stands for: what the references in it resolve to. */
  public static ResolveResult @NotNull [] resolveSymbolForSpecifier(@NotNull ES6ImportExportSpecifier specifier) {
    return PsiElementResolveResult.createResults(JSResolveResult.resolveChildReferences(specifier));
  }

  /** Whether the element is an await expression: a prefix expression whose operator is the await keyword. */
  public static boolean isAwaitExpression(@Nullable PsiElement element) {
    if (!(element instanceof JSPrefixExpression)) return false;
    PsiElement operator = element.getFirstChild();
    return operator != null && operator.getNode().getElementType() == JSTokenTypes.AWAIT_KEYWORD;
  }

  /** Whether the element is a block of JavaScript embedded in another language's file (e.g. a script tag's content). */
  public static boolean isEmbeddedBlock(@Nullable PsiElement element) {
    return element instanceof JSEmbeddedContent;
  }

  /** Whether the element is an embedded block that is a module of its own: it imports or exports. */
  public static boolean isEmbeddedModule(@Nullable PsiElement element) {
    if (!isEmbeddedBlock(element)) return false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ImportDeclaration || child instanceof ES6ExportDeclaration || child instanceof ES6ExportDefaultAssignment) return true;
    }
    return false;
  }

  /**
   * The scope that exports made at the element belong to: the nearest context that provides an export scope, else the
   * enclosing embedded block or JavaScript file. Null when the chain of contexts ends without one.
   */
  public static @Nullable JSElement getNonStrictExportScope(@Nullable PsiElement element) {
    for (PsiElement context = element; context != null; context = context.getContext()) {
      if (context instanceof JSExportScopeProvider) {
        return ((JSExportScopeProvider)context).getContextExportScope();
      }
      if (isEmbeddedBlock(context) || context instanceof PsiFile) {
        return context instanceof JSElement ? (JSElement)context : null;
      }
    }
    return null;
  }

  /** Whether the element is a declaration that an export can name: a variable, function, class, type or namespace. */
  public static boolean isElementCanBeExported(@Nullable PsiElement element) {
    return element instanceof com.intellij.lang.javascript.psi.JSPsiElementBase && !(element instanceof com.intellij.lang.javascript.psi.JSParameter);
  }

  /** Whether exports made inside the element belong to it: a JavaScript file, an embedded block, a namespace or module. */
  public static boolean isExportScope(@Nullable PsiElement element) {
    return element instanceof JSFile || isEmbeddedBlock(element) || element instanceof TypeScriptModule;
  }

  /** The nearest export scope around the element (the element itself not counted); null where there is none. */
  public static @Nullable JSElement getExportScope(@Nullable PsiElement element) {
    if (element == null) return null;
    for (PsiElement context = element.getContext(); context != null; context = context.getContext()) {
      if (isExportScope(context) && context instanceof JSElement) return (JSElement)context;
    }
    return null;
  }

  /**
   * Whether the export scope is a module of its own: a file that imports or exports at its top level, or an ambient
   * module declared by name ({@code declare module "m"}).
   */
  public static boolean isExternalModule(@Nullable PsiElement scope) {
    if (scope instanceof TypeScriptModule) return ((TypeScriptModule)scope).getExternalModuleText() != null;
    return scope instanceof PsiFile && findExternalModule(scope) == scope;
  }

  /**
   * The module the element sits in: its embedded block when that imports or exports, else its file when that is an ES6
   * module; with ambient modules counted, also a {@code declare module "m"} around it. Null where there is none.
   */
  public static @Nullable PsiElement findExternalModule(@NotNull PsiElement element, boolean withAmbientModules) {
    for (PsiElement context = element; context != null; context = context.getContext()) {
      if (context instanceof TypeScriptModule) {
        if (withAmbientModules && isExternalModule(context)) return context;
      }
      else if (isEmbeddedBlock(context)) {
        return isEmbeddedModule(context) ? context : null;
      }
      else if (context instanceof PsiFile) {
        return findExternalModule(context);
      }
    }
    return null;
  }

  /** The nearest scope around the element (the element itself counted) that tells its module system; null where none does. */
  public static @Nullable JSModuleStatusOwner getModuleStatusOwner(@NotNull PsiElement element) {
    for (PsiElement context = element; context != null; context = context.getContext()) {
      if (context instanceof JSModuleStatusOwner) return (JSModuleStatusOwner)context;
    }
    return null;
  }

  /**
   * The module system of the element's code: ES6 inside an ES6 module, else what the scope around it declares, else none.
   */
  public static @NotNull JSModuleStatusOwner.ModuleStatus getModuleStatus(@NotNull PsiElement element) {
    if (findExternalModule(element, false) != null) return JSModuleStatusOwner.ModuleStatus.ES6;
    JSModuleStatusOwner owner = getModuleStatusOwner(element);
    return owner != null ? owner.getModuleStatus() : JSModuleStatusOwner.ModuleStatus.NONE;
  }
}
