/*
 * Reports deprecated JavaScript and ActionScript symbols as weak warnings in deprecated style. A
 * visitor checks declarations (variables, functions, properties) for deprecation that comes from
 * members they override or implement, or from the property a shorthand destructuring reads. It
 * checks ES6 import and export bindings against what they resolve to, and checks references
 * against their resolved declarations. Every report goes through registerProblem, which supplies a
 * default message when none is given. For a declaration with an ActionScript Deprecated attribute,
 * a reference gets a message built from the attribute's values and, when a replacement is named, a
 * quick fix that substitutes it.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.actionscript.psi.ActionScriptPsiImplUtil;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeNameValuePair;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyReference;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDeprecatedSymbolsInspection extends JSInspection {

  /**
   * Each visitor built here captures the holder, and every problem found during the visit is
   * registered on it.
   */
  @Override
  @NotNull
  protected JSElementVisitor createVisitor(@NotNull final ProblemsHolder holder,
                                           @NotNull LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSVariable(@NotNull JSVariable node) {
        super.visitJSVariable(node);
        // A variable is reported either when it is a shorthand destructuring target whose source
        // property is deprecated, or when a related member in its class hierarchy is deprecated;
        // declarations without a name identifier are skipped.
        if (isDeprecatedDestructuring(node) || isDeprecatedFromHierarchy(node)) {
          PsiElement identifier = node.getNameIdentifier();
          if (identifier != null) {
            registerProblem(identifier, null);
          }
        }
      }

      @Override
      public void visitJSFunctionDeclaration(@NotNull JSFunction node) {
        super.visitJSFunctionDeclaration(node);
        if (isDeprecatedFromHierarchy(node)) {
          PsiElement identifier = node.getNameIdentifier();
          if (identifier != null) {
            registerProblem(identifier, null);
          }
        }
      }

      @Override
      public void visitJSProperty(@NotNull JSProperty node) {
        super.visitJSProperty(node);
        if (isDeprecatedFromHierarchy(node)) {
          PsiElement identifier = node.getNameIdentifier();
          if (identifier != null) {
            registerProblem(identifier, null);
          }
        }
      }

      @Override
      public void visitES6ImportedExportedDefaultBinding(@NotNull ES6ImportedExportedDefaultBinding binding) {
        // Only a binding that resolves to exactly one element is checked, so a binding with
        // several candidate targets produces no warning.
        Collection<PsiElement> referencedElements = binding.findReferencedElements();
        PsiElement resolve = ContainerUtil.getFirstItem(referencedElements);
        if (resolve != null && referencedElements.size() == 1) {
          PsiElement deprecatedElement = findDeprecatedElement(resolve);
          if (deprecatedElement != null) {
            registerProblem(binding, null);
          }
        }
      }

      @Override
      public void visitES6ImportExportSpecifier(@NotNull ES6ImportExportSpecifier specifier) {
        PsiElement resolve = specifier.resolve();
        if (resolve != null) {
          PsiElement deprecatedElement = findDeprecatedElement(resolve);
          if (deprecatedElement != null) {
            // With an alias, as in `import {old as o}`, both the alias name and the imported name
            // are flagged; without a name element the whole specifier is highlighted instead.
            PsiElement aliasName = ObjectUtils.doIfNotNull(specifier.getAlias(), ES6ImportExportSpecifierAlias::getNameIdentifier);
            if (aliasName != null) {
              registerProblem(aliasName, null);
            }
            registerProblem(ObjectUtils.coalesce(specifier.getReferenceNameElement(), specifier), null);
          }
        }
      }

      @Override
      public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
        PsiElement resolve = node.resolve();
        if (resolve == null) return;
        // A reference that isSameReference matches to its own target is skipped here, leaving
        // declaration sites to the declaration visitors above.
        if (JSResolveUtil.isSameReference(node, resolve)) return;

        // The target may be swapped for the element actually found deprecated, so the attribute
        // checks below inspect that element.
        resolve = findDeprecatedElement(resolve);
        if (resolve == null) {
          return;
        }
        String message = null;
        LocalQuickFix[] fixes = LocalQuickFix.EMPTY_ARRAY;
        if (resolve instanceof JSAttributeListOwner && ActionScriptPsiImplUtil.isDeprecatedFromAttribute((JSAttributeListOwner)resolve)) {
          // A reference named "caller" that resolves to an attribute-deprecated declaration is not
          // reported when the code is treated as ECMAScript 5.
          if ("caller".equals(node.getReferencedName()) && JSResolveUtil.isEcmaScript5(node)) {
            return;
          }
          // The attribute is used without a null check, relying on isDeprecatedFromAttribute
          // having already found it.
          JSAttribute attribute = ((JSAttributeListOwner)resolve).getAttributeList().findAttributeByName("Deprecated");
          final JSAttributeNameValuePair since = attribute.getValueByName("since");
          final JSAttributeNameValuePair replacement = attribute.getValueByName("replacement");
          final String replacementString = replacement != null ? replacement.getSimpleValue() : "unknown";
          // The free-text message is used only when neither since nor replacement is given; a
          // blank message becomes null, so registerProblem falls back to the default text.
          // Example: `[Deprecated(message="  ")]` gives the default message.
          if (since == null && replacement == null) {
            JSAttributeNameValuePair messageAttr = attribute.getValueByName("message");
            if (messageAttr != null) {
              message = messageAttr.getSimpleValue();
              if (message != null && message.trim().length() == 0) {
                message = null;
              }
            }
          }
          else {
            // A missing part is shown as "unknown". Example: `[Deprecated(replacement="bar")]`
            // formats with since "unknown" and replacement "bar".
            message = JavaScriptBundle.message(
              "javascript.deprecated.symbol.used.name.message2",
              since != null ? since.getSimpleValue() : "unknown", replacementString);
          }
          if (replacement != null) {
            fixes = new LocalQuickFix[]{new LocalQuickFix() {
              @Override
              @NotNull
              public String getName() {
                return JavaScriptBundle.message("javascript.deprecated.symbol.replace.fix", replacementString);
              }

              @Override
              @NotNull
              public String getFamilyName() {
                return JavaScriptBundle.message("javascript.deprecated.symbol.replace.fix.family");
              }

              @Override
              public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
                PsiElement psiElement = descriptor.getPsiElement();
                // The descriptor points at the reference name, so its parent is the reference
                // expression itself.
                psiElement = psiElement.getParent();

                PsiElement grandParent;
                // When the reference is the callee of a call, the whole call is replaced. Example:
                // with replacement `bar()`, `x.old(1)` becomes `bar()`, not `bar()(1)`.
                if ((grandParent = psiElement.getParent()) instanceof JSCallExpression) {
                  psiElement = grandParent;
                }
                ((Navigatable)psiElement).navigate(false);
                final PsiElement finalPsiElement = psiElement;
                // The replacement text is parsed as an expression in the element's context, and
                // the PSI change runs inside a write action.
                WriteAction.run(() -> finalPsiElement.replace(JSPsiElementFactory.createJSExpression(replacementString, finalPsiElement)));

              }
            }};
          }
        }
        PsiElement referenceNameElement = node.getReferenceNameElement();
        // Each reference reaching this point is expected to have a name element; the assertion
        // message carries the reference text.
        assert referenceNameElement != null :node.getText();
        registerProblem(referenceNameElement, message, fixes);
      }

      // The element is checked directly first. Failing that, its computed target is checked, with
      // an object literal replaced by its context so that deprecation on whatever holds the
      // literal counts. The returned element is the one judged deprecated, and null means not
      // deprecated.
      private static PsiElement findDeprecatedElement(@NotNull PsiElement resolve) {
        boolean isDeprecated = JSDocumentationUtils.isDeprecated(resolve);
        if (!isDeprecated) {
          resolve = JSStubBasedPsiTreeUtil.calculateTargetElement(resolve);
          if (resolve instanceof JSObjectLiteralExpression) resolve = resolve.getContext();
          isDeprecated = JSDocumentationUtils.isDeprecated(resolve) || isDeprecatedDestructuring(resolve);
        }
        return isDeprecated ? resolve : null;
      }

      // Covers shorthand destructuring such as `const {old} = obj`, where the field variable `old`
      // is judged by the deprecation of the property that its destructuring reference resolves to.
      // Anything else returns false.
      private static boolean isDeprecatedDestructuring(@NotNull PsiElement resolve) {
        if (!(resolve instanceof JSFieldVariable)) return false;
        PsiElement parent = resolve.getParent();
        if (!(parent instanceof JSDestructuringShorthandedProperty)) return false;
        final JSDestructuringPropertyReference destructuringRef =
          ContainerUtil.findInstance(parent.getReferences(), JSDestructuringPropertyReference.class);

        if(destructuringRef != null) {
          resolve = destructuringRef.resolve();
          return JSDocumentationUtils.isDeprecated(resolve);
        } else {
          return false;
        }
      }

      // An element that is itself deprecated returns false, so the declaration visitors only
      // report deprecation coming from elsewhere. The lookups run in order and the first that
      // finds something decides: implemented members, then the topmost overridden member, then
      // super members found from the context type.
      private static boolean isDeprecatedFromHierarchy(@NotNull PsiElement element) {
        if (element instanceof JSQualifiedNamedElement) {
          JSQualifiedNamedElement namedElement = (JSQualifiedNamedElement)element;
          if (namedElement.isDeprecated()) return false;
          if (JSClassUtils.isPossibleHierarchyMember(element)) {
            Collection<JSPsiElementBase> members = JSInheritanceUtil.findImplementedMembers(namedElement);
            if (!members.isEmpty()) {
              // deprecated only when every implemented member is deprecated
              return ContainerUtil.and(members, el -> el.isDeprecated());
            }

            JSPsiElementBase member = JSInheritanceUtil.findTopOverriddenMember(namedElement);
            if (member != null) {
              return member.isDeprecated();
            }
          }
          // This is also reached when the element is not a possible hierarchy member, or when
          // neither lookup above found anything.
          final Pair<JSClass, JSPsiElementBase> from = JSInheritanceUtil.findSuperMembersFromContextType((JSPsiElementBase)element);
          if (from != null) return from.second.isDeprecated();
        }
        return false;
      }

      // A null message means the generic deprecated-symbol text; LIKE_DEPRECATED asks for the
      // platform's deprecated-symbol highlighting rather than an ordinary warning style.
      private void registerProblem(@NotNull PsiElement place, @Nullable @InspectionMessage String message, @NotNull LocalQuickFix @NotNull ... fixes) {
        if (message == null) {
          message = JavaScriptBundle.message("javascript.deprecated.symbol.used.name.message");
        }
        holder.registerProblem(place, message, ProblemHighlightType.LIKE_DEPRECATED, fixes);
      }
    };
  }

  @NotNull
  @Override
  public HighlightDisplayLevel getDefaultLevel() {
    // Unless the user changes it in the inspection settings, findings are shown at weak-warning
    // severity.
    return HighlightDisplayLevel.WEAK_WARNING;
  }
}
