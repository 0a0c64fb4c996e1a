/*
 * Records, once, what the import logic needs to know about one place in a JavaScript or TypeScript
 * file: the place and its parent, the file's virtual file, its export scope, whether it is a
 * strict type context, the import context and a completion filter. All fields are final and set in
 * the constructor, so the record does not change after it is built. isAvailableForImport checks a
 * candidate against this record in a fixed order: scope, then tsconfig access, then shortcuts for
 * each context, then export-specifier rules, then dialect rules, and last a check in
 * TypeScriptAutoImportUtil. The static helpers needToCheckConfigAccess and
 * isAcceptableExportSpecifier are public and need no instance.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilter;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptAutoImportUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSImportPlaceInfo {
  /**
   * Stored as given and returned by getResolveResults; the deprecated constructor passes an empty
   * array.
   */
  private final ResolveResult @NotNull [] myResults;
  @NotNull
  private final PsiElement myPlace;
  @Nullable
  private final PsiElement myParent;
  @NotNull
  private final VirtualFile myFile;
  /**
   * The export scope of the place; a candidate whose export scope is this same object is rejected,
   * because it is already in scope.
   */
  @Nullable
  private final PsiElement myContainer;

  @NotNull
  private final ImportContext myImportContext;
  @NotNull
  private final JSCompletionPlaceFilter myPlaceFilter;
  /**
   * True only when the place is a JSReferenceExpression that JSResolveUtil reports as being in a
   * strict type context.
   */
  private final boolean myStrictContext;

  public enum ImportContext { SIMPLE, SPECIFIER, BINDING, TAG}

  /**
   * An imported binding maps to BINDING when its declaration has named imports or there is no
   * declaration. For example, the binding in "import a, {b} from 'm'" gives BINDING, while "import
   * a from 'm'" gives SIMPLE. Any other element also gives SIMPLE.
   */
  @NotNull
  private static ImportContext detectContext(@NotNull PsiElement place) {
    if (place instanceof XmlTag) return ImportContext.TAG;
    if (place instanceof ES6ImportSpecifier) return ImportContext.SPECIFIER;
    if (place instanceof ES6ImportedBinding) {
      ES6ImportDeclaration declaration = ((ES6ImportedBinding)place).getDeclaration();
      if (declaration == null) return ImportContext.BINDING;
      final ES6NamedImports namedImports = declaration.getNamedImports();
      return namedImports != null ? ImportContext.BINDING : ImportContext.SIMPLE;
    }
    return ImportContext.SIMPLE;
  }

  /**
   * Returns false for any non-TypeScript place and for an external TypeScript module. Otherwise it
   * returns true unless the element's file is a CommonJS module.
   */
  public static boolean needToCheckConfigAccess(@NotNull PsiElement element, boolean isTypeScript) {
    if (isTypeScript && element instanceof TypeScriptModule && ((TypeScriptModule)element).isExternal()) return false;
    PsiFile file = element.getContainingFile();

    return isTypeScript && !(file instanceof JSModuleStatusOwner && ((JSModuleStatusOwner)file).isCommonJSModule());
  }

  public static boolean isAcceptableExportSpecifier(@NotNull ES6ExportSpecifier specifier) {
    ES6ExportDeclaration declaration = specifier.getDeclaration();
    if (declaration == null) return false;

    // An aliased specifier is accepted before any file or re-export checks.
    if (specifier.getAlias() != null) return true;
    PsiElement context = declaration.getContext();
    // Only declarations whose context is a file go on to the index-file and library checks.
    if (!(context instanceof PsiFile)) return true;

    VirtualFile vFile = ((PsiFile)context).getVirtualFile();
    // In an index file, a re-export is rejected, and so is a specifier whose name resolves locally
    // to an import specifier, since the index only passes that name through.
    if (ES6CreateImportUtil.isIndexFile(context)) {
      if (declaration.isReExport()) return false;
      String name = specifier.getReferenceName();
      if (name != null && JSStubBasedPsiTreeUtil.resolveLocally(name, specifier) instanceof ES6ImportSpecifier) return false;
    }
    // Outside that case, a re-export is accepted only when its file does not look like a library
    // file.
    if (declaration.isReExport()) {
      return !JSLibraryUtil.isProbableLibraryFile(vFile);
    }
    return true;
  }

  public JSImportPlaceInfo(@NotNull PsiElement place, ResolveResult @NotNull [] results) {
    myPlace = place;
    myParent = place.getParent();

    // getOriginalFile maps a non-physical copy of the file, such as one used for completion, back
    // to the real file before the virtual file is taken.
    myFile = place.getContainingFile().getOriginalFile().getVirtualFile();
    myContainer = ES6PsiUtil.getExportScope(place);
    myStrictContext = place instanceof JSReferenceExpression
        && JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)place);

    myResults = results;
    myImportContext = detectContext(place);
    myPlaceFilter = JSCompletionPlaceFilter.forPlace(place);
  }

  /** @deprecated use {@link #JSImportPlaceInfo(PsiElement, ResolveResult[])} */
  @Deprecated(forRemoval = true)
  public JSImportPlaceInfo(@NotNull PsiElement place) {
    this(place, ResolveResult.EMPTY_ARRAY);
  }

  @NotNull
  public PsiElement getPlace() {
    return myPlace;
  }

  public boolean isStrictTypeContext() {
    return myStrictContext;
  }

  @Nullable
  public PsiElement getParentElement() {
    return myParent;
  }

  public boolean isAcceptable(@Nullable PsiElement element) {
    // Elements that are not JSPsiElementBase are always accepted; only JS elements go through the
    // place filter.
    return !(element instanceof JSPsiElementBase) || myPlaceFilter.isAcceptable((JSPsiElementBase)element);
  }

  @Nullable
  public PsiElement getContainer() {
    return myContainer;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  public ResolveResult @NotNull [] getResolveResults() {
    return myResults;
  }

  @NotNull
  public ImportContext getImportContext() {
    return myImportContext;
  }

  @NotNull
  public Project getProject() {
    return myPlace.getProject();
  }

  public boolean isAvailableForImport(@NotNull PsiElement candidate) {
    if (!isScopeAcceptable(candidate)) {
      return false;
    }

    VirtualFile file = PsiUtilCore.getVirtualFile(candidate);
    // The tsconfig access check runs only when needToCheckConfigAccess holds for a TypeScript
    // place and the candidate has a virtual file. A candidate in a file that the place's config
    // cannot reach is then rejected.
    if (needToCheckConfigAccess(candidate, DialectDetector.isTypeScript(myPlace))
        && file != null
        && !TypeScriptConfigService.Provider.isAccessible(myPlace.getProject(), myFile, file)) {
      return false;
    }

    // External TypeScript modules are accepted at once in every context except SPECIFIER.
    if (myImportContext != ImportContext.SPECIFIER && candidate instanceof TypeScriptModule && ((TypeScriptModule)candidate).isExternal()) {
      return true;
    }

    // Aliased export specifiers are accepted at once in every context except BINDING, where only
    // default exports qualify.
    if (myImportContext != ImportContext.BINDING && candidate instanceof ES6ExportSpecifier && ((ES6ExportSpecifier)candidate).getAlias() != null) {
      return true;
    }

    // In SPECIFIER context, a JS element must both be exported and lie inside an external module.
    if (myImportContext == ImportContext.SPECIFIER && candidate instanceof JSPsiElementBase) {
      return ((JSPsiElementBase)candidate).isExported() && ES6PsiUtil.findExternalModule(candidate) != null;
    }

    // A default-import binding accepts only default exports: elements exported with default, or
    // export-default assignments. Everything else is rejected here.
    if (myImportContext == ImportContext.BINDING) {
      if (candidate instanceof JSElementBase && ((JSElementBase)candidate).isExportedWithDefault()) {
        return true;
      }
      if (candidate instanceof ES6ExportDefaultAssignment) {
        return true;
      }
      return false;
    }

    // Export specifiers that fail isAcceptableExportSpecifier are dropped before the generic
    // checks below.
    if (candidate instanceof ES6ExportSpecifier && !isAcceptableExportSpecifier((ES6ExportSpecifier)candidate)) {
      return false;
    }

    if (candidate instanceof JSExportAssignment) {
      return true;
    }

    // A SPECIFIER candidate that is a JSElement but not a JSPsiElementBase reaches this point and
    // is decided by ES6ImportHandler alone.
    if (myImportContext == ImportContext.SPECIFIER && candidate instanceof JSElement) {
      return ES6ImportHandler.isExternalModuleExport((JSElement)candidate);
    }

    if (!(ES6PsiUtil.isElementCanBeExported(candidate) || candidate instanceof ES6ExportSpecifier)) {
      return false;
    }
    DialectOptionHolder holder = getDialectForImporting();
    // When no dialect can be found for the place, nothing is offered for import.
    if (holder == null) {
      return false;
    }
    if (holder.isTypeScript && !TypeScriptAutoImportUtil.isContextAcceptable(candidate, this)) {
      return false;
    }

    JSElement scope = ES6PsiUtil.getExportScope(candidate);
    // A candidate with no export scope, or one in the same scope as the place, has nothing to
    // import from.
    if (scope == null || scope == getContainer()) {
      return false;
    }
    // For ES6 dialects, compile-time types are allowed only under Flow, augmentation modules are
    // excluded, internal TypeScript namespaces need a default export, and any other scope must be
    // a module (ES6 or CommonJS).
    if (holder.isECMA6) {
      if (!holder.isFlow && candidate instanceof TypeScriptCompileTimeType) {
        return false;
      }
      if (TypeScriptPsiUtil.isAugmentationModule(scope)) {
        return false;
      }

      if (scope instanceof TypeScriptModule) {
        if (((TypeScriptModule)scope).isInternal() && !((TypeScriptModule)scope).isExportedWithDefault()) {
          return false;
        }
      } else if (!(scope instanceof JSModuleStatusOwner) || ((JSModuleStatusOwner)scope).getModuleStatus() == JSModuleStatusOwner.ModuleStatus.NONE) {
        return false;
      }
    }
    // Candidates that pass every earlier filter get a final decision from
    // TypeScriptAutoImportUtil.
    return TypeScriptAutoImportUtil.isExportedElement(candidate, this);
  }

  /**
   * Being protected, this can be overridden by a subclass; by default it returns the dialect of
   * the place, not of the candidate.
   */
  protected DialectOptionHolder getDialectForImporting() {
    return DialectDetector.dialectOfElement(getPlace());
  }

  /**
   * Compares by reference. If both the candidate and the place have no export scope, null equals
   * null and the candidate is rejected.
   */
  public boolean isScopeAcceptable(@NotNull PsiElement candidate) {
    JSElement container = ES6PsiUtil.getExportScope(candidate);
    return container != myContainer;
  }
}
