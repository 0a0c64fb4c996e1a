/*
 * Declares, as abstract methods, the quick fixes, intentions and helpers that JavaScript and
 * TypeScript checks ask for, so a checker depends on this type and not on the fix classes. The
 * instance comes from the application's service container through getInstance. The platform result
 * types say where each fix can be used: LocalQuickFix for inspection problems, IntentionAction for
 * intentions, and LocalQuickFixAndIntentionActionOnPsiElement for both. A few methods return
 * helpers instead of fixes. Methods marked @NotNull must return a value; the rest carry no such
 * annotation, so a caller should not assume a non-null result.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeGuardFixHelper;
import com.intellij.lang.javascript.inspections.AssignParameterToFieldAction;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentsListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;
import com.intellij.lang.typescript.psi.TypeScriptReferencePathValidator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;
import com.sixrr.inspectjs.InspectionJSFix;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Makes the quick fixes and helpers the JavaScript checkers offer; one instance an application.
 */
public abstract class JSFixFactory {
  /**
   * Looks up the implementation as an application-level service on each call, so a running
   * application is required.
   */
  public static JSFixFactory getInstance() {
    return ApplicationManager.getApplication().getService(JSFixFactory.class);
  }

  public abstract LocalQuickFix createImplementMembersFix(JSExpression expr, boolean requiredOnly);

  /**
   * Returns a type that can act both as an inspection quick fix and as an intention on an element.
   */
  public abstract LocalQuickFixAndIntentionActionOnPsiElement changeTypeFix(JSNamedElement var, String expressionType, String nameKey);

  /**
   * One of two changeSignatureFix overloads; this one takes the call's argument list, which may be
   * null, and promises a non-null fix.
   */
  @NotNull
  public abstract LocalQuickFix changeSignatureFix(JSFunction element, @Nullable JSArgumentList argumentList);

  @NotNull
  public abstract LocalQuickFix createArgumentStubsFix(@NotNull JSCallExpression callExpression);

  public abstract LocalQuickFix changeSignatureFix(JSFunction function, @NotNull Map<String, String> parameterTypeOverrides, @Nullable String overriddenReturnType);

  public abstract LocalQuickFix createInheritanceFix(JSClass expectedClass, PsiElement actualClass);

  public abstract LocalQuickFix jsInsertCastFix(String type, @NotNull JSExpression expression);

  public abstract LocalQuickFix jsInsertPrimitiveWrapperFix(String type, @NotNull JSExpression expr);

  public abstract LocalQuickFixAndIntentionActionOnPsiElement removeUnusedAssignmentFix(PsiElement assignment, boolean allInDestructuring);

  /**
   * The propKey must be a key of the messages.JavaScriptBundle resource bundle, as the PropertyKey
   * annotation checks in the IDE. The fix is given a start element and an end element.
   */
  public abstract LocalQuickFixAndIntentionActionOnPsiElement removeASTNodeFix(@NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String propKey, boolean fixNewLines, @NotNull PsiElement startElement, @NotNull PsiElement endElement);

  @NotNull
  public abstract LocalQuickFix renameReferenceFix();

  @NotNull
  public abstract LocalQuickFix createJSVariableIntentionAction(String name, boolean field, boolean constant, boolean isModuleScope);

  @NotNull
  public abstract LocalQuickFix createJSParameterIntentionAction(JSReferenceExpression referenceExpression, String referencedName);

  @NotNull
  public abstract LocalQuickFix createJSFunctionIntentionAction(String name, boolean isMethod, boolean isModuleScope, boolean isAsync);

  @NotNull
  public abstract LocalQuickFix createJSArrowFunctionIntentionAction(String name, boolean isMethod, boolean isModuleScope, boolean isAsync);

  @NotNull
  public abstract LocalQuickFix createJSFunctionFromArgumentIntentionAction(String name, JSExpression qualifier, boolean ecma);

  @NotNull
  public abstract LocalQuickFix createClassOrInterfaceFix(@NotNull PsiElement expression, boolean isInterface, @Nullable JSArgumentList constructorArguments, @Nullable JSType expectedType);

  /**
   * Two factories take the same JSX literal, one for a class component and one for a functional
   * component.
   */
  public abstract LocalQuickFix createClassComponentFix(@NotNull JSXmlLiteralExpression expression);

  public abstract LocalQuickFix createFunctionalComponentFix(@NotNull JSXmlLiteralExpression expression);

  /**
   * The superConstructor may be null.
   */
  public abstract IntentionAction addSuperInvocationFix(JSFunction constructor, @Nullable JSFunction superConstructor);

  @NotNull
  public abstract LocalQuickFix changeSignatureWithDelegationUpdateFix(JSFunction element, @NotNull JSFunction functionToTakeParamsFrom, @NotNull JSCallExpression node);

  public abstract LocalQuickFix makeMethodStaticFix();

  /**
   * Returns an AssignParameterToFieldAction helper, not a platform fix type; the element and
   * fieldNameToCreate may be null.
   */
  public abstract AssignParameterToFieldAction assignParameterToFieldAction(@Nullable PsiElement element, @Nullable String fieldNameToCreate, String fieldName, String parameterName, String className);

  public abstract LocalQuickFix downloadLibraryQuickFix();

  public abstract LocalQuickFix jsMoveToScopeStartIntentionAction(boolean statement);

  /**
   * Returns a FixAndIntentionAction built from a description of the element.
   */
  public abstract FixAndIntentionAction removeElementLocalQuickFix(String elementDescription);

  /**
   * Returns nothing and adds its fixes to the caller's list instead. The wildcard lets a list of
   * any supertype of LocalQuickFix receive them, and the elements added must not be null.
   */
  public abstract void addFixesForFields(JSFunction node, PsiElement highlightedElement, String name, @NotNull List<? super @NotNull LocalQuickFix> fixes);

  /**
   * The requiredOnly flag is passed the same way as in createImplementMembersFix; the abstract
   * variant takes only the class.
   */
  public abstract LocalQuickFix typeScriptImplementMembersFix(JSClass aClass, boolean requiredOnly);

  public abstract LocalQuickFix typeScriptImplementMembersAbstractFix(JSClass aClass);

  @NotNull
  public abstract LocalQuickFix createInsertTypeGuardFix(@NotNull PsiElement element, @NotNull JSType type, @NotNull TypeScriptTypeGuardFixHelper.JSTypeGuardFixData data);

  /**
   * Returns an InspectionJSFix from the inspectjs package, unlike renameReferenceFix, which
   * returns a LocalQuickFix.
   */
  public abstract InspectionJSFix renameFix();

  public abstract IntentionAction replaceImplementsKeywordByExtendsFix(@NotNull JSReferenceList referenceList);

  /**
   * Both list-returning factories promise a non-null list of non-null fixes.
   */
  @NotNull
  public abstract List<@NotNull LocalQuickFix> createAddTypeMembersByLiteralFixes(JSObjectLiteralExpression initializerLiteral, List<String> namesToAdd);

  @NotNull
  public abstract List<@NotNull LocalQuickFix> typeScriptConfigFixes(JSElement placeExpression, PsiElement resolveResult);

  /**
   * Returns a validator helper, not a fix.
   */
  @NotNull
  public abstract TypeScriptReferencePathValidator typeScriptReferencePathValidator();

  /**
   * Both the visibility and the namespace may be null.
   */
  @NotNull
  public abstract LocalQuickFixAndIntentionActionOnPsiElement createChangeVisibilityFix(@NotNull JSAttributeListOwner method, @Nullable JSAttributeList.AccessType visibility, @Nullable String namespace);

  public abstract LocalQuickFixAndIntentionActionOnPsiElement insertModifier(@NotNull JSAttributeListOwner method, @NotNull JSAttributeList.ModifierType modifier);

  /**
   * The text is annotated as an intention name, so it is the user-visible label; the holder class
   * must be a JSSuppressionHolder subtype.
   */
  @NotNull
  public abstract SuppressQuickFix suppressByCommentFix(@NotNull HighlightDisplayKey key, @NotNull Class<? extends JSSuppressionHolder> holderClass, @NotNull @IntentionName String text);

  @NotNull
  public abstract LocalQuickFix createConstructorFix(@NotNull JSCallExpression callExpression, @NotNull JSClass targetClass);

  public abstract LocalQuickFix insertUseStrict(@NotNull JSExecutionScope executionScope);

  /**
   * The methods map is keyed by JSMethodToImplement.MethodKey.
   */
  @NotNull
  public abstract LocalQuickFix implementJSDocMethodsFix(@NotNull String className, @NotNull Map<JSMethodToImplement.MethodKey, JSMethodToImplement> methods);

  @NotNull
  public abstract LocalQuickFix removeInitializerFix();

  @NotNull
  public abstract LocalQuickFix changeConstructorAccessRightsFix(@NotNull JSFunction node, @NotNull JSAttributeList.AccessType accessType);

  @NotNull
  public abstract LocalQuickFixAndIntentionActionOnPsiElement createMakeFunctionAsyncFix(@NotNull JSFunction function);

  public abstract LocalQuickFix createForEachToForOfFix();

  /**
   * Works as both a quick fix and an intention, and never returns null.
   */
  @NotNull
  public abstract LocalQuickFixAndIntentionActionOnPsiElement createInitializeParameterFix(JSParameterListElement parameter, String value);

  public abstract LocalQuickFix createJoinDeclarationAndAssignmentFix(JSVariable node, JSReferenceExpression expression);

  /**
   * The isAsyncGenerator flag is passed along with the expression to await.
   */
  public abstract LocalQuickFix createInsertAwaitFix(JSExpression expression, boolean isAsyncGenerator);

  public abstract LocalQuickFix createWrapWithGenericTypeFix(@NotNull String className, @NotNull TypeScriptType element);

  @NotNull
  public abstract LocalQuickFix addGenericArgumentFix(@NotNull TypeScriptTypeArgumentsListOwner element);

  @NotNull
  public abstract LocalQuickFix removeGenericArgumentFix(@NotNull JSElement element);

  @NotNull
  public abstract LocalQuickFix removeReadonlyModifierFix(@NotNull JSAttributeListOwner element);

  /**
   * The only method that returns a plain boolean instead of a fix, a helper or a list.
   */
  public abstract boolean isShowSmartCastText();

  /**
   * The last three factories return IntentionAction rather than LocalQuickFix.
   */
  public abstract IntentionAction addStaticAndReadonlyModifier(@NotNull JSAttributeListOwner element);

  public abstract IntentionAction convertVarOrLetToConst(@NotNull JSVarStatement element);

  public abstract IntentionAction addReadonlyModifierFix(@NotNull TypeScriptPropertySignature element);
}
