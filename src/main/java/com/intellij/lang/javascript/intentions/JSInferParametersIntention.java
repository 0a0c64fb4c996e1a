/*
 * Offers an editor intention that infers types for a function's untyped parameters and writes them
 * into the code. isAvailable finds the target function through findSignature, starting from the
 * caret element, and sets the menu label for the dialect. invoke runs JSParameterTypeInferrer
 * under a cancellable progress dialog inside a read action. If at least one parameter gets a type
 * other than any, it writes the results in a separate write action: as colon annotations in
 * dialects with types, or as JSDoc param tags otherwise. startInWriteAction returns false so that
 * the slow inference step does not run inside a write action.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.evaluation.JSParameterTypeInferrer;
import com.intellij.lang.javascript.psi.evaluation.JSParameterTypeInferrer.JSInferredParameterType;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.refactoring.changeSignature.JSChangeSignatureUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.Function;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSInferParametersIntention extends JavaScriptIntention implements LowPriorityAction {
  /**
   * Each isAvailable call overwrites this label and getText returns it, so the shown text matches
   * the dialect of the element checked last.
   */
  @IntentionName private String myText = JavaScriptBundle.message("js.infer.parameter.types.intention");

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // Read-only files are rejected before any of the slow inference runs.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, element.getContainingFile())) {
      CommonRefactoringUtil.showErrorHint(project, editor, JavaScriptBundle.message("js.infer.parameter.types.intention.failure.readonly.text"),
                                          JavaScriptBundle.message("js.infer.parameter.types.intention.failure.title"), null);
      return;
    }
    final Pair<JSFunction, JSCallLikeExpression> pair = findSignature(element);
    // Relies on isAvailable having already found a signature for the same element.
    assert pair != null;
    final JSFunction signature = pair.first;

    final Ref<Map<JSParameterListElement, JSInferredParameterType>> inferredTypesRef = Ref.create();
    // Inference runs synchronously behind a modal, cancellable progress dialog. A read action is
    // required because the inferrer reads PSI, and the result is passed out of the lambda through
    // the Ref.
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      () -> ApplicationManager.getApplication().runReadAction(() -> inferredTypesRef.set(JSParameterTypeInferrer.inferTypes(signature))),
      JavaScriptBundle.message("js.infer.parameter.types.intention.progress.text"), true, project);

    final Map<JSParameterListElement, JSInferredParameterType> inferredTypes = inferredTypesRef.get();
    // If set was never reached, for instance when the run was cancelled, the Ref stays null and
    // nothing is changed.
    if (inferredTypes == null) {
      return;
    }
    // hasAny becomes true only when some entry is non-null and not an any type; a map holding only
    // nulls or any types leads to the failure hint instead.
    boolean hasAny = false;
    for (JSInferredParameterType type : inferredTypes.values()) {
      if (type != null && !(type.type instanceof JSAnyType)) {
        hasAny = true;
        break;
      }
    }
    if (!hasAny) {
      CommonRefactoringUtil.showErrorHint(project, editor, JavaScriptBundle.message("js.infer.parameter.types.intention.failure.text"),
                                          JavaScriptBundle.message("js.infer.parameter.types.intention.failure.title"), null);
      return;
    }

    // The edits need their own write action because startInWriteAction returns false.
    ApplicationManager.getApplication().runWriteAction(() -> {
      setInferredTypes(signature, inferredTypes);
    });
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  private static void setInferredTypes(@NotNull final JSFunction signature, @NotNull Map<JSParameterListElement, JSInferredParameterType> inferredTypes) {
    // Decides the output form: inline type annotations when the dialect has types, JSDoc param
    // tags otherwise.
    final boolean hasTypes = DialectDetector.hasFeature(signature, JSLanguageFeature.TYPES);

    JSParameterListElement[] parameters = signature.getParameters();
    // The map is keyed by the original parameter elements, so lookups happen before the list may
    // be replaced; the result is an array indexed by parameter position.
    JSInferredParameterType[] inferredTypesArray =
      ContainerUtil.map2Array(parameters, JSInferredParameterType.class, parameter -> inferredTypes.get(parameter));

    final JSParameterList oldList = signature.getParameterList();
    // addParenthesesIfNeeded may return a different list, for example when a bare arrow parameter
    // needs parentheses before it can take an annotation. In that case parameters are re-read so
    // that index i addresses the new PSI elements.
    final JSParameterList newList = oldList == null ? null : JSChangeSignatureUtil.addParenthesesIfNeeded(oldList);
    if (newList != oldList) {
      parameters = newList.getParameters();
    }

    for (int i = 0; i < inferredTypesArray.length; i++) {
      JSInferredParameterType inferredType = inferredTypesArray[i];
      if (inferredType != null) {
        JSType type = inferredType.type;
        // The cast assumes that each parameter with an inferred type is a JSParameter.
        final JSParameter parameter = (JSParameter)parameters[i];

        PsiElement typeAnchor = parameter.getNameIdentifier();
        final PsiElement nextOne = PsiTreeUtil.skipWhitespacesAndCommentsForward(typeAnchor);
        // The annotation goes after an optional '?' marker when one follows the name, so the
        // result is x?: T rather than a type placed between the name and the '?'.
        if (PsiUtilCore.getElementType(nextOne) == JSTokenTypes.QUEST) {
          typeAnchor = nextOne;
        }

        // When inference produced too many candidate types, the annotation falls back to any,
        // keeping the original type's source.
        if (inferredType.tooManyOptions) {
          type = JSAnyType.get(type.getSource());
        }
        else if (!hasTypes) { // JSDoc output: non-JS any types become the JS any type
          // Every any type in the hierarchy that is not JavaScript's own becomes the JS any type,
          // so the JSDoc tag uses the JS form.
          type = type.transformTypeHierarchy(new Function<JSType, JSType>() {
            @Override
            public JSType fun(JSType type1) {
              if (type1 instanceof JSAnyType && !type1.isJavaScript()) {
                return JSAnyType.getWithLanguage(JSTypeSource.SourceLanguage.JS);
              }
              return type1;
            }
          });
        }

        // The CODE text is either parsed back into a type element or placed inside the JSDoc
        // braces.
        String typeText = type.getTypeText(JSType.TypeTextFormat.CODE);
        if (hasTypes) {
          // The colon is added after the anchor and the type after the colon, giving name: type.
          // requireNonNull turns a type text that cannot be parsed into an exception.
          final PsiElement colon = parameter.addAfter(JSChangeUtil.createTokenElement(signature, JSTokenTypes.COLON, ":"), typeAnchor);
          parameter.addAfter(Objects.requireNonNull(JSChangeUtil.tryCreateTypeElement(typeText, signature)), colon);
        }
        else {
          // For example, typeText "number" and parameter x give "param {number} x", which is added
          // to or updated in the function's doc comment.
          final String tagText = "param {" + typeText + "} " + parameter.getName();
          JSDocumentationUtils.createOrUpdateTagsInDocComment(signature, Collections.singletonList(tagText), Collections.emptyMap(), Collections.emptySet());
        }
      }
    }
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  @NotNull
  public String getFamilyName() {
    return JavaScriptBundle.message("js.infer.parameter.types.intention");
  }

  @Override
  @NotNull
  public String getText() {
    return myText;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) {
      return false;
    }
    myText = DialectDetector.hasFeature(element, JSLanguageFeature.TYPES) ?
             JavaScriptBundle.message("js.infer.parameter.types.intention") :
             JavaScriptBundle.message("js.infer.parameter.types.intention.jsdoc");
    final Pair<JSFunction, JSCallLikeExpression> signature = findSignature(element);
    if (signature == null) return false;
    // Nothing is left to infer when every parameter already has an explicit type element.
    if (ContainerUtil.and(signature.first.getParameters(), parameter -> JSParameterTypeInferrer.hasTypeElement(parameter))) return false;
    for (JSParameterListElement parameter : signature.first.getParameters()) {
      final SearchScope scope = parameter.getUseScope();
      // A parameter whose uses may reach beyond a local scope disables the intention.
      if (!(scope instanceof LocalSearchScope)) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  private static Pair<JSFunction, JSCallLikeExpression> findSignature(@NotNull PsiElement element) {
    PsiElement parent = findParent(element);
    if (parent instanceof JSParameter) {
      // A caret on a parameter climbs one more level, reaching its parameter list.
      parent = findParent(parent);
    }
    if (parent instanceof JSFunction) {
      // The strict ancestor check means the body block itself does not count, only elements inside
      // it.
      if (PsiTreeUtil.isAncestor(((JSFunction)parent).getBlock(), element, true)) return null;
      if (PsiTreeUtil.isAncestor(JSPsiImplUtils.tryGetArrowFunctionReturnExpression((JSFunction)parent), element, true)) {
        return null;
      }
    }
    if (parent instanceof JSParameterList) {
      return getForParameterList((JSParameterList)parent);
    }
    // A JSParameter never reaches this point, because it was skipped above.
    if (parent instanceof JSCallLikeExpression && DialectDetector.hasFeature(parent, JSLanguageFeature.TYPES)) {
      final JSExpression methodExpression = ((JSCallLikeExpression)parent).getMethodExpression();
      if (methodExpression instanceof JSReferenceExpression) {
        final PsiElement resolve = ((JSReferenceExpression)methodExpression).resolve();
        if (resolve instanceof JSFunction) {
          return Pair.create((JSFunction)resolve, (JSCallLikeExpression)parent);
        }
        else if (resolve instanceof JSInitializerOwner) {
          final JSExpression initializer = ((JSInitializerOwner)resolve).getInitializerOrStub();
          if (initializer instanceof JSFunction) {
            return Pair.create((JSFunction)initializer, (JSCallLikeExpression)parent);
          }
        }
        else if (parent instanceof JSNewExpression && resolve instanceof JSClass) {
          final JSFunction constructor = ((JSClass)resolve).getConstructor();
          if (constructor != null) {
            return Pair.create(constructor, (JSCallLikeExpression)parent);
          }
        }
      }
    }
    else if (parent instanceof JSFunction) {
      // A caret on the function but outside its body uses the function's own parameter list.
      return getForParameterList(((JSFunction)parent).getParameterList());
    }
    else if (parent instanceof JSInitializerOwner) {
      final JSExpression initializer = ((JSInitializerOwner)parent).getInitializerOrStub();
      if (initializer instanceof JSFunction) {
        return getForParameterList(((JSFunction)initializer).getParameterList());
      }
    }
    return null;
  }

  @Nullable
  private static JSElement findParent(@NotNull PsiElement element) {
    // Finds the nearest enclosing element of any of the four kinds that can lead to a signature.
    return PsiTreeUtil.getParentOfType(element, JSParameterList.class, JSCallLikeExpression.class, JSFunction.class, JSInitializerOwner.class);
  }

  @Nullable
  private static Pair<JSFunction, JSCallLikeExpression> getForParameterList(@Nullable JSParameterList parent) {
    if (parent == null) return null;
    boolean hasTypes = DialectDetector.hasFeature(parent, JSLanguageFeature.TYPES);
    for (JSParameterListElement parameter : parent.getParameters()) {
      if (parameter instanceof JSParameter && !JSParameterTypeInferrer.hasTypeElement(parameter) &&
          (hasTypes || JSDocumentationUtils.getParameterTypeFromPrecedingComment((JSParameter)parameter) == null)) {
        // If the list's parent is not a function, the loop goes on and eventually returns null.
        final JSFunction function = ObjectUtils.tryCast(parent.getParent(), JSFunction.class);
        if (function != null) {
          return Pair.create(function, null);
        }
      }
    }
    return null;
  }
}
