package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.ecmascript6.ES6ImportHandlerImpl;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves a JavaScript reference expression. A plain name is resolved from the reference outward through the declarations
 * of the enclosing scopes, then in the file the reference's file is embedded in; a name imported without an alias goes on to
 * the declaration its module exports. A qualified name `q.name` is resolved in what
 * its qualifier resolves to, when the qualifier is itself a reference (or `new q()`, or `this` in a class's member, which stands
 * for the class): the declarations named `name` inside it (for a namespace import, what its module exports under `name`; for
 * another import binding, inside what the module's default export holds or names; for an import alias or `import A = N`,
 * inside what it imports), else the declarations of the member `name` of the qualifier's type (for `this`, its class's; also
 * where it is a call, whose type is what the type evaluator finds where no return type is written). `super` in a
 * class's member stands for the classes the class extends, as `this` for the class; the import of an import type
 * (`import("m").name`) for its module, as a namespace import.
 * ignorePerformanceLimits lifts the bound on how long a chain of qualifiers is followed.
 */
public class JSReferenceExpressionResolver implements ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> {
  private static final int MAX_QUALIFIER_DEPTH = 10;
  /** Above this many results a resolve that keeps to the performance limits gives up with one "too many candidates" result. */
  public static final int MAX_RESULTS_COUNT_TO_KEEP = 50;

  protected final @NotNull JSReferenceExpressionImpl myRef;
  protected final boolean myIgnorePerformanceLimits;
  protected final @Nullable JSExpression myQualifier;
  protected final PsiFile myContainingFile;
  protected final PsiElement myParent;
  protected final @Nullable String myReferencedName;

  public JSReferenceExpressionResolver(@NotNull JSReferenceExpressionImpl referenceExpression, boolean ignorePerformanceLimits) {
    myRef = referenceExpression;
    myIgnorePerformanceLimits = ignorePerformanceLimits;
    myQualifier = referenceExpression.getQualifier();
    myContainingFile = referenceExpression.getContainingFile();
    myParent = referenceExpression.getParent();
    myReferencedName = getReferencedName(referenceExpression);
  }

  @Override
  public ResolveResult @NotNull [] resolve(@NotNull JSReferenceExpressionImpl expression, boolean incompleteCode) {
    WalkUpResolveProcessor processor = new WalkUpResolveProcessor();
    for (ResolveResult result : PsiElementResolveResult.createResults(resolveElements(expression, 0))) {
      processor.addResult(new JSTaggedResolveResult(result));
    }
    return getResultsFromProcessor(processor);
  }

  /** The results of the reference made of what the processor found; a dialect may look further where it found none. */
  protected ResolveResult[] getResultsFromProcessor(final WalkUpResolveProcessor processor) {
    return processor.getResults();
  }

  private @NotNull List<PsiElement> resolveElements(@NotNull JSReferenceExpression expression, int depth) {
    String name = getReferencedName(expression);
    if (name == null) return List.of();
    JSExpression qualifier = expression.getQualifier();
    if (qualifier == null) {
      PsiElement local = JSStubBasedPsiTreeUtil.resolveLocally(name, expression, false);
      if (local == null) {
        PsiFile file = expression.getContainingFile();
        PsiElement context = file != null ? JSResolveUtil.getContext(file) : null;
        if (context != null) local = JSStubBasedPsiTreeUtil.resolveLocally(name, context, false);
      }
      if (local instanceof ES6ImportSpecifier) {
        // a name imported without an alias stands for what its module exports under that name, where the module is found
        Collection<PsiElement> exported = ES6PsiUtil.expandElements(expression, List.of(local));
        if (!exported.isEmpty()) return new ArrayList<>(exported);
      }
      return local != null ? List.of(local) : List.of();
    }
    if (name.startsWith("#")) {
      // a private name is a member of a class around the reference, whatever the qualifier
      for (JSClass owner = PsiTreeUtil.getParentOfType(expression, JSClass.class); owner != null; owner = PsiTreeUtil.getParentOfType(owner, JSClass.class)) {
        List<PsiElement> members = new ArrayList<>(owner.findPrivateMembersByName(name));
        if (!members.isEmpty()) return members;
      }
      return List.of();
    }
    if (!myIgnorePerformanceLimits && depth >= MAX_QUALIFIER_DEPTH) return List.of();
    Pair<String, PsiElement> module = qualifier instanceof ES6ImportCall ? JSPsiImplUtils.getChildStringLiteralWithText(qualifier) : null;
    if (module != null) {
      // the import of an import type names its module: the name is what the module exports under it
      Collection<PsiElement> modules = JSFileReferencesUtil.resolveModuleReference(qualifier, module.first);
      return JSResolveResult.toElements(ES6PsiUtil.resolveSymbolInModules(name, expression, modules));
    }
    List<PsiElement> result = new ArrayList<>();
    // "new C()" has the members of the class C names, "this" in a class's member those of the class, "super" those of the
    // classes it extends; a qualifier that is no reference (a call) has only the members of its type
    JSExpression ownerExpression = qualifier instanceof JSNewExpression created ? created.getMethodExpression() : qualifier;
    List<PsiElement> owners = ownerExpression instanceof JSReferenceExpression reference ? resolveElements(reference, depth + 1)
      : qualifier instanceof JSThisExpression && JSContextResolver.resolveThisReference(qualifier) instanceof JSClass thisClass
      ? List.of(thisClass)
      : qualifier instanceof JSSuperExpression && JSContextResolver.resolveThisReference(qualifier) instanceof JSClass thisClass
      ? List.of(thisClass.getSuperClasses()) : List.of();
    for (PsiElement owner : owners) {
      if (owner instanceof ES6ImportedBinding binding && binding.isNamespaceImport()) {
        // a namespace import stands for its module: the member is what the module exports under the name
        result.addAll(JSResolveResult.toElements(ES6PsiUtil.resolveSymbolInModules(name, expression, binding.findReferencedElements())));
      }
      else if (owner instanceof ES6ImportedBinding binding) {
        // a default import stands for what its module's default export holds, or for the declaration the export names
        for (PsiElement exported : binding.findReferencedElements()) {
          if (exported instanceof ES6ExportDefaultAssignment assignment && assignment.getExpression() instanceof JSReferenceExpression named) {
            exported = named.resolve();
          }
          if (exported != null) result.addAll(JSResolveUtil.findDeclarationsByQualifiedName(exported, name));
        }
      }
      else if (owner instanceof ES6ImportSpecifierAlias || owner instanceof TypeScriptImportStatement) {
        // an alias stands for what its specifier imports, "import A = N" for the namespace it names
        result.addAll(JSResolveUtil.findDeclarationsByQualifiedName(ES6ImportHandlerImpl.getImportedElement(owner, expression), name));
      }
      else {
        result.addAll(JSResolveUtil.findDeclarationsByQualifiedName(owner, name));
      }
    }
    if (result.isEmpty()) {
      // a qualifier declaring none of the name (a variable of a written type, "this" where its class inherits the name) has the
      // members of its type; a call without a written return type, those of the type the type evaluator gives its result
      JSType type = (qualifier instanceof JSThisExpression || qualifier instanceof JSSuperExpression) && !owners.isEmpty()
                    ? ((JSClass)owners.get(0)).getJSType()
                    : JSResolveUtil.getExpressionJSType(qualifier);
      if (type == null && qualifier instanceof JSCallExpression) {
        JSTypeEvaluationResult evaluated = JSEvaluationCache.getElementType(qualifier, new JSEvaluateContext(qualifier.getContainingFile()));
        type = evaluated == null || evaluated.getResults().isEmpty() ? null : evaluated.getResults().get(0).getTypeOrAdditionalType();
      }
      JSRecordType.PropertySignature property = type != null ? type.asRecordType().findPropertySignature(name) : null;
      if (property != null) result.addAll(property.getMemberSource().getAllSourceElements());
    }
    return result;
  }

  private static @Nullable String getReferencedName(@NotNull JSReferenceExpression expression) {
    PsiElement nameElement = expression.getReferenceNameElement();
    return nameElement != null ? nameElement.getText() : null;
  }
}
