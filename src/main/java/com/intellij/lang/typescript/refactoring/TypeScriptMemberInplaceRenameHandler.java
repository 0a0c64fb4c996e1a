/*
 * Decides when a TypeScript declaration under the caret may be renamed in place in the editor, and
 * builds the renamer that does the work. isAvailable checks the file and the dialect of the caret
 * token and its context, then hands the declaration to elementIsAcceptable, which filters it by
 * kind. The renamer from createMemberRenamer captures the substituted element. It starts the
 * inherited in-place rename only after checkNeedInplace passes, and it trims quotes from the
 * edited range of quoted property names.
 */
package com.intellij.lang.typescript.refactoring;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSLiteralTextReference;
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSDefaultRenameProcessor;
import com.intellij.lang.javascript.refactoring.JSGetterSetterRenameUtil;
import com.intellij.lang.javascript.refactoring.rename.JSInplaceRenameHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenameHandler;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptMemberInplaceRenameHandler
  extends MemberInplaceRenameHandler {

  @Override
  protected boolean isAvailable(@Nullable PsiElement element, @NotNull Editor editor, @NotNull PsiFile file) {
    if (!(file instanceof JSFile) || (element == null)) {
      return false;
    }
    if (!DialectDetector.isTypeScript(file)) return false;

    // When no token lies at the caret offset, for example with the caret at the very end of the
    // file, the token just before it is tried; the offset > 0 guard keeps the fallback from asking
    // for offset -1.
    PsiElement elementAt = file.findElementAt(editor.getCaretModel().getOffset());
    if (elementAt == null && editor.getCaretModel().getOffset() > 0) {
      elementAt = file.findElementAt(editor.getCaretModel().getOffset() - 1);
    }

    // Both the file and the token actually under the caret must be TypeScript.
    final boolean dialectOk = elementAt != null && DialectDetector.isTypeScript(elementAt);
    if (!dialectOk) return false;
    // The parent of the caret token, not the token itself, is tested against the contexts where
    // in-place rename is forbidden.
    if (JSInplaceRenameHandler.isForbiddenContextForInplace(elementAt.getParent())) return false;

    // The editor setting is checked last, so it only matters once the element itself qualifies.
    return elementIsAcceptable(element) && editor.getSettings().isVariableInplaceRenameEnabled();
  }

  private static boolean elementIsAcceptable(@Nullable PsiElement element) {
    if (element == null) return false;
    // Exclusions run before any acceptance check: a field with accessors, a getter or setter, an
    // index signature or a constructor is rejected even if it would also count as a member below.
    if (JSGetterSetterRenameUtil.isFieldWithAccessors(element)) return false;
    if (JSGetterSetterRenameUtil.isGetterSetterFunction(element)) return false;
    if (element instanceof TypeScriptIndexSignature || (element instanceof JSFunction && ((JSFunction)element).isConstructor())) {
      return false;
    }
    // A class with a null name is not accepted here and falls through to the checks below.
    if (isClassOrInterfaceWithName(element)) return true;
    // may have local scope..
    if (element instanceof TypeScriptVariable && !(element.getUseScope() instanceof LocalSearchScope)) {
      return true;
    }
    // may have local scope..
    if (element instanceof TypeScriptFunction && !(element.getUseScope() instanceof LocalSearchScope)) {
      return true;
    }
    // The remaining accepted kinds are members, import/export aliases, imported bindings, fields,
    // generic or mapped type parameters, import statements, and modules that report isInternal.
    return JSUtils.isMember(element) ||
           element instanceof ES6ImportExportSpecifierAlias ||
           element instanceof ES6ImportedBinding ||
           element instanceof JSField ||
           element instanceof TypeScriptGenericOrMappedTypeParameter ||
           element instanceof TypeScriptImportStatement ||
           (element instanceof TypeScriptModule && ((TypeScriptModule)element).isInternal());
  }

  private static boolean isClassOrInterfaceWithName(@NotNull PsiElement element) {
    return element instanceof JSClass && ((JSClass)element).getName() != null;
  }

  @Override
  @NotNull
  protected MemberInplaceRenamer createMemberRenamer(@NotNull final PsiElement substituted,
                                                     @NotNull PsiNameIdentifierOwner originalElement,
                                                     @NotNull Editor editor) {
    return new MemberInplaceRenamer(originalElement, substituted, editor) {
      @Override
      protected boolean acceptReference(PsiReference reference) {
        // Whether a found reference takes part in the rename is decided by the shared rule in
        // JSDefaultRenameProcessor, with substituted as the target.
        return JSDefaultRenameProcessor.acceptReference(reference, false, true, substituted, true);
      }

      @Override
      public boolean performInplaceRename() {
        // When checkNeedInplace returns false the inherited rename is never started, and false is
        // returned.
        return checkNeedInplace() && super.performInplaceRename();
      }

      // Steps run in order and the first that applies decides: a local use scope allows; searching
      // for dynamic references refuses; not searching JavaScript references allows; otherwise the
      // occurrence cost and then a real reference search decide.
      private boolean checkNeedInplace() {
        if (substituted.getUseScope() instanceof LocalSearchScope) {
          return true;
        }

        if (JSDefaultRenameProcessor.getSearchDynamicReferences(substituted)) {
          return false;
        }

        if (!JSDefaultRenameProcessor.getSearchJavaScriptReferences(substituted)) {
          return true;
        }

        SearchScope searchScope = JSDefaultRenameProcessor.getScope(substituted, JSDefaultRenameProcessor.ReferencesType.JS);
        // The cheap occurrence estimate is used only for a named element with a global scope; an
        // unnamed element, or any other kind of scope, goes straight to the full search.
        if (substituted instanceof JSNamedElement && searchScope instanceof GlobalSearchScope) {
          String jsName = ((JSNamedElement)substituted).getName();
          if (jsName != null) {
            final PsiSearchHelper.SearchCostResult cheapEnough = PsiSearchHelper.getInstance(substituted.getProject())
              .isCheapEnoughToSearch(jsName, (GlobalSearchScope)searchScope, substituted.getContainingFile(), null);
            // TOO_MANY_OCCURRENCES refuses and ZERO_OCCURRENCES allows without searching; any
            // other cost result falls through to the full search.
            if (cheapEnough == PsiSearchHelper.SearchCostResult.TOO_MANY_OCCURRENCES) {
              return false;
            }
            else if (cheapEnough == PsiSearchHelper.SearchCostResult.ZERO_OCCURRENCES) {
              return true;
            }
          }
        }
        // In-place rename is allowed only when the search finds no reference at all in the scope.
        return ReferencesSearch.search(substituted, searchScope).findFirst() == null;
      }

      @NotNull
      @Override
      protected TextRange getRangeToRename(@NotNull PsiElement element) {
        // A string-literal name whose parent is a property signature gets its range without
        // quotes, so in { 'foo': T } only foo is edited; other string literals keep the default
        // range.
        if (element.getNode().getElementType() == JSTokenTypes.STRING_LITERAL) {
          if (element.getParent() instanceof JSRecordType.PropertySignature) {
            return JSReferenceUtil.getRangeWithoutQuotes(element);
          }
          else {
            return super.getRangeToRename(element);
          }
        }
        return super.getRangeToRename(element);
      }

      @NotNull
      @Override
      protected TextRange getRangeToRename(@NotNull PsiReference reference) {
        // A literal-key reference is likewise edited without its quotes.
        if (reference instanceof JSLiteralTextReference && ((JSLiteralTextReference)reference).isLiteralKeyReference()) {
          return JSReferenceUtil.getRangeWithoutQuotes(reference.getElement());
        }

        return super.getRangeToRename(reference);
      }
    };
  }
}
