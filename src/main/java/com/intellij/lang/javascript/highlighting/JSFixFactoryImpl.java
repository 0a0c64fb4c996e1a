/*
 * Builds the quick fixes, intentions and helper objects that JavaScript and TypeScript inspections
 * attach to their highlights, as the concrete implementation of the JSFixFactory hooks. Most
 * methods pass their arguments straight into a new fix object and return it, so the fix class
 * alone decides behaviour. A few do real work first: some choose a variant by language dialect,
 * some derive extra arguments from the surrounding PSI, and some assemble several fixes into a
 * list. addFixesForFields is the most involved; it calls assignParameterToFieldAction one or two
 * times depending on which fields the enclosing class already declares. The class keeps no
 * per-call state; LOG is its only field and is used only for the same-file check on declaration
 * joins.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.QuickFixes;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.ecmascript6.JSReplaceImplementsExtendsKeyword;
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeGuardFixHelper;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.inspections.AssignParameterToFieldAction;
import com.intellij.lang.javascript.inspections.DownloadLibraryQuickFix;
import com.intellij.lang.javascript.inspections.ES6CreateClassOrInterfaceFix;
import com.intellij.lang.javascript.inspections.ES6CreateConstructorFix;
import com.intellij.lang.javascript.inspections.ES6MakeFunctionAsyncFix;
import com.intellij.lang.javascript.inspections.JSMoveToScopeStartIntentionAction;
import com.intellij.lang.javascript.inspections.JSRemoveElementLocalQuickFix;
import com.intellij.lang.javascript.inspections.JSReplaceForEachWithForOfFix;
import com.intellij.lang.javascript.inspections.JSSuppressByCommentFix;
import com.intellij.lang.javascript.inspections.JSXCreateComponentFix;
import com.intellij.lang.javascript.intentions.ES6ConvertVarToLetConstQuickFix;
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
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentsListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.refactoring.react.extractComponent.ReactExtractComponentHandlerBase;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.validation.fixes.AddStaticAndReadonlyModifierFix;
import com.intellij.lang.javascript.validation.fixes.AddSuperInvocationFix;
import com.intellij.lang.javascript.validation.fixes.CreateInheritanceFix;
import com.intellij.lang.javascript.validation.fixes.CreateJSFunctionFromArgumentIntentionAction;
import com.intellij.lang.javascript.validation.fixes.CreateJSFunctionIntentionAction;
import com.intellij.lang.javascript.validation.fixes.CreateJSParameterIntentionAction;
import com.intellij.lang.javascript.validation.fixes.CreateJSVariableIntentionAction;
import com.intellij.lang.javascript.validation.fixes.ES6InsertAwaitFix;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;
import com.intellij.lang.javascript.validation.fixes.ImplementJSDocMethodsFix;
import com.intellij.lang.javascript.validation.fixes.JSChangeSignatureFix;
import com.intellij.lang.javascript.validation.fixes.JSChangeSignatureWithDelegationUpdateFix;
import com.intellij.lang.javascript.validation.fixes.JSChangeTypeFix;
import com.intellij.lang.javascript.validation.fixes.JSCreateArgumentStubsFix;
import com.intellij.lang.javascript.validation.fixes.JSInitializeParameterFix;
import com.intellij.lang.javascript.validation.fixes.JSInsertCastFix;
import com.intellij.lang.javascript.validation.fixes.JSInsertModifierFix;
import com.intellij.lang.javascript.validation.fixes.JSInsertPrimitiveWrapperFix;
import com.intellij.lang.javascript.validation.fixes.JSJoinDeclarationAndAssignmentFix;
import com.intellij.lang.javascript.validation.fixes.JSRemoveInitializerQuickFix;
import com.intellij.lang.javascript.validation.fixes.JSRemoveReadonlyModifierFix;
import com.intellij.lang.javascript.validation.fixes.JSSetElementVisibilityFix;
import com.intellij.lang.javascript.validation.fixes.MakeMethodStaticFix;
import com.intellij.lang.javascript.validation.fixes.RemoveASTNodeFix;
import com.intellij.lang.javascript.validation.fixes.RemoveUnusedAssignmentFix;
import com.intellij.lang.javascript.validation.fixes.RenameReferenceFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptAddGenericArgumentsFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementAllMembersFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptInsertTypeGuardFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptRemoveGenericArgumentsFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptWrapWithGenericTypeFix;
import com.intellij.lang.typescript.inspection.MakeTypeScriptFieldReadonlyFix;
import com.intellij.lang.typescript.intentions.TypeScriptAddFileToConfigFix;
import com.intellij.lang.typescript.intentions.TypeScriptChangeConstructorAccessRightsFix;
import com.intellij.lang.typescript.psi.TypeScriptReferencePathValidator;
import com.intellij.lang.typescript.psi.TypeScriptReferencePathValidatorImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.sixrr.inspectjs.InspectionJSFix;
import com.sixrr.inspectjs.fix.JSRenameFix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class JSFixFactoryImpl extends JSFixFactory {
  /**
   * Public and static; inside this class only createJoinDeclarationAndAssignmentFix writes to it,
   * to report mismatched files.
   */
  public static final Logger LOG = Logger.getInstance(JSFixFactoryImpl.class);

  @Override
  public LocalQuickFix createImplementMembersFix(JSExpression expr, boolean requiredOnly) {
    // Only TypeScript code gets a fix here; for any other dialect the method returns null. The
    // false argument picks the same non-abstract variant that typeScriptImplementMembersFix uses,
    // and requiredOnly is passed through as given.
    if (DialectDetector.isTypeScript(expr)) {
      return new TypeScriptImplementAllMembersFix(expr, false, requiredOnly);
    }

    return null;
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement changeTypeFix(final JSNamedElement var, final String expressionType, final String nameKey) {
    // Passes the three values through unchanged; the fix itself reads nameKey and expressionType.
    return new JSChangeTypeFix(var, expressionType, nameKey);
  }

  @Override
  @NotNull
  public LocalQuickFix changeSignatureFix(final JSFunction element, @Nullable final JSArgumentList argumentList) {
    // argumentList may be null and is forwarded as is; the trailing true is a constructor flag of
    // the fix class and is not derived here.
    return new JSChangeSignatureFix(element, argumentList, true);
  }

  @Override
  @NotNull
  public LocalQuickFix createArgumentStubsFix(@NotNull final JSCallExpression callExpression) {
    return new JSCreateArgumentStubsFix(callExpression);
  }

  @Override
  public LocalQuickFix changeSignatureFix(final JSFunction function,
                                          @NotNull final Map<String, String> parameterTypeOverrides,
                                          @Nullable final String overriddenReturnType) {
    // This overload has no call site to work from, so the argument list is null. It uses the
    // four-argument constructor, and the type overrides are applied through setters after
    // construction.
    final JSChangeSignatureFix fix = new JSChangeSignatureFix(function, null, true, true);
    // overriddenReturnType may be null and is stored as it comes, so the fix decides what a null
    // return type means.
    fix.setReturnType(overriddenReturnType);
    fix.setParameterTypes(parameterTypeOverrides);
    return fix;
  }

  @Override
  public LocalQuickFix createInheritanceFix(final JSClass expectedClass, final PsiElement actualClass) {
    // Only the expected class's qualified name and its interface flag reach the fix, not the
    // JSClass itself. actualClass is the element that will be changed to inherit from the expected
    // type.
    return new CreateInheritanceFix(actualClass, expectedClass.getQualifiedName(), expectedClass.isInterface());
  }

  @Override
  public LocalQuickFix jsInsertCastFix(final String type, @NotNull final JSExpression expression) {
    return new JSInsertCastFix(type, expression);
  }

  @Override
  public LocalQuickFix jsInsertPrimitiveWrapperFix(final String type, @NotNull final JSExpression expr) {
    return new JSInsertPrimitiveWrapperFix(type, expr);
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement removeUnusedAssignmentFix(final PsiElement assignment, final boolean allInDestructuring) {
    return new RemoveUnusedAssignmentFix(assignment, allInDestructuring);
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement removeASTNodeFix(@NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") final String propKey, final boolean fixNewLines,
                                                                      @NotNull final PsiElement startElement, @NotNull final PsiElement endElement) {
    return new RemoveASTNodeFix(propKey, fixNewLines, startElement, endElement);
  }

  @Override
  @NotNull
  public LocalQuickFix renameReferenceFix() {
    return new RenameReferenceFix();
  }

  @Override
  @NotNull
  public LocalQuickFix createJSVariableIntentionAction(final String name, final boolean field, final boolean constant, final boolean isModuleScope) {
    return new CreateJSVariableIntentionAction(name, field, constant, isModuleScope);
  }

  @Override
  @NotNull
  public LocalQuickFix createJSParameterIntentionAction(final JSReferenceExpression referenceExpression, final String referencedName) {
    return new CreateJSParameterIntentionAction(referenceExpression, referencedName);
  }

  @Override
  @NotNull
  public LocalQuickFix createJSFunctionIntentionAction(String name, boolean isMethod, boolean isModuleScope, final boolean isAsync) {
    // Shares its fix class with createJSArrowFunctionIntentionAction; the last constructor
    // argument is false here and true there, and that is the only difference between the two.
    return new CreateJSFunctionIntentionAction(name, isMethod, isModuleScope, isAsync, false);
  }

  @Override
  @NotNull
  public LocalQuickFix createJSArrowFunctionIntentionAction(String name, boolean isMethod, boolean isModuleScope, boolean isAsync) {
    // Same as createJSFunctionIntentionAction except the final flag is true, which selects the
    // arrow-function variant.
    return new CreateJSFunctionIntentionAction(name, isMethod, isModuleScope, isAsync, true);
  }

  @Override
  @NotNull
  public LocalQuickFix createJSFunctionFromArgumentIntentionAction(String name, JSExpression qualifier, final boolean ecma) {
    return new CreateJSFunctionFromArgumentIntentionAction(name, qualifier, ecma);
  }

  @Override
  @NotNull
  public LocalQuickFix createClassOrInterfaceFix(@NotNull PsiElement expression,
                                                 boolean isInterface,
                                                 @Nullable JSArgumentList constructorArguments,
                                                 @Nullable JSType expectedType) {
    // Type arguments are looked up on the parent, not on the expression itself. When the parent
    // owns a type-argument list, that list is handed to the fix so the new class or interface can
    // be created to accept those arguments.
    PsiElement parent = expression.getParent();
    final TypeScriptTypeArgumentList genericsList;
    if (parent instanceof TypeScriptTypeArgumentsListOwner) {
      genericsList = ((TypeScriptTypeArgumentsListOwner)parent).getTypeArgumentList();
    }
    else {
      // When the parent carries no type arguments, the fix receives null for the generics list.
      genericsList = null;
    }
    // constructorArguments and expectedType may both be null and are forwarded unchanged together
    // with the derived generics list.
    return new ES6CreateClassOrInterfaceFix(expression, isInterface, constructorArguments, genericsList, expectedType);
  }

  @Override
  public LocalQuickFix createClassComponentFix(@NotNull JSXmlLiteralExpression expression) {
    // Both component fixes take the same JSX expression; only the ComponentType constant differs,
    // Class here and Function in createFunctionalComponentFix.
    return new JSXCreateComponentFix(expression, ReactExtractComponentHandlerBase.ComponentType.Class);
  }

  @Override
  public LocalQuickFix createFunctionalComponentFix(@NotNull JSXmlLiteralExpression expression) {
    return new JSXCreateComponentFix(expression, ReactExtractComponentHandlerBase.ComponentType.Function);
  }

  @Override
  public IntentionAction addSuperInvocationFix(final JSFunction constructor, @Nullable final JSFunction superConstructor) {
    return new AddSuperInvocationFix(constructor, superConstructor);
  }

  @Override
  @NotNull
  public LocalQuickFix changeSignatureWithDelegationUpdateFix(final JSFunction element, @NotNull final JSFunction functionToTakeParamsFrom, @NotNull JSCallExpression node) {
    return new JSChangeSignatureWithDelegationUpdateFix(element, functionToTakeParamsFrom, node);
  }

  @Override
  public LocalQuickFix makeMethodStaticFix() {
    return new MakeMethodStaticFix();
  }

  @Override
  public AssignParameterToFieldAction assignParameterToFieldAction(@Nullable final PsiElement element, @Nullable final String fieldNameToCreate, final String fieldName, final String parameterName, final String className) {
    // Both nullable values are forwarded as given. addFixesForFields passes a null
    // fieldNameToCreate when the field it focuses on already exists, so no new field needs to be
    // created.
    return new AssignParameterToFieldAction(element, fieldNameToCreate, fieldName, parameterName, className);
  }

  @Override
  public LocalQuickFix downloadLibraryQuickFix() {
    return new DownloadLibraryQuickFix();
  }

  @Override
  public LocalQuickFix jsMoveToScopeStartIntentionAction(final boolean statement) {
    return new JSMoveToScopeStartIntentionAction(statement);
  }

  @Override
  public FixAndIntentionAction removeElementLocalQuickFix(final String elementDescription) {
    return new JSRemoveElementLocalQuickFix(elementDescription);
  }

  @Override
  public void addFixesForFields(JSFunction node, PsiElement highlightedElement, final String name, @NotNull List<? super @NotNull LocalQuickFix> fixes) {
    // The function must sit directly inside a class. If the parent found here is not a JSClass,
    // the method returns without adding anything to fixes.
    final PsiElement element = JSResolveUtil.findParent(node);
    if (element instanceof JSClass) {
      // Setters derive the property name from their own name; every other function uses the name
      // argument. Either way the result goes through the accessor-to-property transform.
      String fieldName = JSRefactoringUtil.transformAccessorNameToPropertyName(node.isSetProperty() ? node.getName() : name, node);
      String fieldName2;
      // A setter gets a single candidate field name. For other functions a second candidate is
      // derived from name through the var-to-accessor transform.
      if (node.isSetProperty()) {
        fieldName2 = null;
      }
      else {
        fieldName2 = JSRefactoringUtil.transformVarNameToAccessorName(name, node);
      }
      // A second candidate equal to the first is dropped, so the same field is never offered
      // twice.
      if (StringUtil.equals(fieldName, fieldName2)) fieldName2 = null;
      final String className = ((JSClass)element).getName();

      String fieldNameToCreate = null;
      // createField starts as true when the class has no field under the first candidate name.
      boolean createField = ((JSClass)element).findFieldByName(fieldName) == null;

      String fieldNameToFocus = fieldName;
      // The second candidate is checked only when the first field is missing. Focus then moves to
      // the second name, and createField turns false if the class already declares that field.
      if (createField && fieldName2 != null) {
        fieldNameToFocus = fieldName2;
        createField = ((JSClass)element).findFieldByName(fieldName2) == null;
      }
      // Outcomes: if the first field exists, one fix focuses it and creates nothing. If only the
      // second exists, one fix focuses it. If neither exists and a second name is present, two
      // fixes are added. If there is no second name and the first field is missing, one fix
      // creates it.
      if (createField) {
        if (fieldName2 != null) {
          fieldNameToCreate = fieldName2;
          // Added first when both candidate fields are missing, so the fix that creates the second
          // candidate comes before the one that creates the first.
          final LocalQuickFix intentionAction = assignParameterToFieldAction(highlightedElement, fieldNameToCreate, fieldName2, name, className);
          fixes.add(intentionAction);
        }
        // Both variables are reset so the final fix below creates and focuses the first candidate
        // name.
        fieldNameToCreate = fieldName;
        fieldNameToFocus = fieldName;
      }
      // Runs on every path that reaches the class check, so a class parent always gets at least
      // one fix. fieldNameToCreate is still null here when an existing field was found.
      final LocalQuickFix intentionAction = assignParameterToFieldAction(highlightedElement, fieldNameToCreate, fieldNameToFocus, name, className);
      fixes.add(intentionAction);
    }
  }

  @Override
  public LocalQuickFix typeScriptImplementMembersFix(final JSClass aClass, final boolean requiredOnly) {
    // Passes false for the abstract flag and forwards requiredOnly;
    // typeScriptImplementMembersAbstractFix instead passes true and false.
    return new TypeScriptImplementAllMembersFix(aClass, false, requiredOnly);
  }

  @Override
  public LocalQuickFix typeScriptImplementMembersAbstractFix(final JSClass aClass) {
    return new TypeScriptImplementAllMembersFix(aClass, true, false);
  }

  @Override
  @NotNull
  public LocalQuickFix createInsertTypeGuardFix(@NotNull final PsiElement element, @NotNull final JSType type,
                                                @NotNull final TypeScriptTypeGuardFixHelper.JSTypeGuardFixData data) {
    return new TypeScriptInsertTypeGuardFix(element, type, data);
  }

  @Override
  public InspectionJSFix renameFix() {
    return new JSRenameFix();
  }

  @Override
  public IntentionAction replaceImplementsKeywordByExtendsFix(@NotNull JSReferenceList referenceList) {
    return new JSReplaceImplementsExtendsKeyword(referenceList);
  }

  @NotNull
  @Override
  public List<@NotNull LocalQuickFix> createAddTypeMembersByLiteralFixes(JSObjectLiteralExpression initializerLiteral, List<String> namesToAdd) {
    final PsiElement parent = initializerLiteral.getParent();
    // Fixes are offered only when the literal is a variable's initializer. For any other parent an
    // empty immutable list is returned.
    if (!(parent instanceof JSVariable)) return List.of();

    // The fix class itself supplies the candidate classes for the variable. An empty result yields
    // an empty list of fixes.
    final List<JSClass> jsClasses = JSAddTypeMembersByLiteralFix.getJSClasses((JSVariable)parent);
    final List<LocalQuickFix> fixes = new ArrayList<>(jsClasses.size());
    // One fix per candidate class, in the order getJSClasses returns them. Each fix receives its
    // index i together with the class name.
    for(int i = 0; i < jsClasses.size(); ++i) {
      final JSClass clazz = jsClasses.get(i);
      // The last argument is true when the literal and the target class are in the same file. The
      // comparison is by identity of the containing PsiFile objects.
      fixes.add(new JSAddTypeMembersByLiteralFix(initializerLiteral, namesToAdd, clazz.getName(), i, initializerLiteral.getContainingFile() == clazz.getContainingFile()));
    }
    return fixes;
  }

  @Override
  @NotNull
  public List<@NotNull LocalQuickFix> typeScriptConfigFixes(JSElement placeExpression, PsiElement resolveResult) {
    // Always a one-element immutable list, so callers cannot add fixes to it.
    return List.of(new TypeScriptAddFileToConfigFix(placeExpression, resolveResult));
  }

  @Override
  @NotNull
  public TypeScriptReferencePathValidator typeScriptReferencePathValidator() {
    // Returns the shared INSTANCE, so every caller gets the same validator object.
    return TypeScriptReferencePathValidatorImpl.INSTANCE;
  }

  @Override
  @NotNull
  public LocalQuickFixAndIntentionActionOnPsiElement createChangeVisibilityFix(@NotNull JSAttributeListOwner method, @Nullable JSAttributeList.AccessType visibility, @Nullable final String namespace) {
    return new JSSetElementVisibilityFix(method, visibility, namespace);
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement insertModifier(@NotNull JSAttributeListOwner method, @NotNull final JSAttributeList.ModifierType modifier) {
    return new JSInsertModifierFix(method, modifier);
  }

  @NotNull
  @Override
  public SuppressQuickFix suppressByCommentFix(@NotNull HighlightDisplayKey key,
                                               @NotNull Class<? extends JSSuppressionHolder> holderClass,
                                               @NotNull @IntentionName String text) {
    return new JSSuppressByCommentFix(key, holderClass, text);
  }

  @NotNull
  @Override
  public LocalQuickFix createConstructorFix(@NotNull JSCallExpression callExpression, @NotNull JSClass targetClass) {
    // A call whose dialect cannot be detected gets QuickFixes.EMPTY_FIX rather than null, which
    // keeps the @NotNull contract.
    return DialectDetector.dialectOfElement(callExpression) == null? QuickFixes.EMPTY_FIX : new ES6CreateConstructorFix(callExpression, targetClass);
  }

  @Override
  public LocalQuickFix insertUseStrict(@NotNull JSExecutionScope executionScope) {
    // An anonymous fix tied to the execution scope element. The platform hands that element back
    // as startElement when the fix is invoked.
    return new LocalQuickFixOnPsiElement(executionScope) {

      @NotNull
      @Override
      public String getFamilyName() {
        return JavaScriptBundle.message("js.strict.mode.inspection.fix");
      }

      @NotNull
      @Override
      public String getText() {
        // The menu text and the family name come from the same bundle message.
        return getFamilyName();
      }

      @Override
      public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
        // Quote style and semicolon come from the code style settings that apply at the target, so
        // the inserted directive follows the project's formatting.
        String quote = JSCodeStyleSettings.getQuote(startElement);
        String semicolon = JSCodeStyleSettings.getSemicolon(startElement);
        // The directive is assembled from the quote, the fixed text use strict, the same quote
        // again, the semicolon setting and a trailing newline.
        final String useStrictStmt = quote + "use strict" + quote + semicolon + "\n";

        Document document = PsiDocumentManager.getInstance(project).getDocument(file);
        // The file has to be backed by a Document; the assert checks this only when assertions are
        // enabled.
        assert document != null;

        // Text is inserted raw at the scope's text offset, ahead of its existing content. No
        // reformat or PSI commit follows in this method.
        document.insertString(startElement.getTextOffset(), useStrictStmt);
      }
    };
  }

  @NotNull
  @Override
  public LocalQuickFix implementJSDocMethodsFix(@NotNull final String className, @NotNull final Map<JSMethodToImplement.MethodKey, JSMethodToImplement> methods) {
    return new ImplementJSDocMethodsFix(className, methods);
  }

  @NotNull
  @Override
  public LocalQuickFix removeInitializerFix() {
    return new JSRemoveInitializerQuickFix();
  }

  @NotNull
  @Override
  public LocalQuickFix changeConstructorAccessRightsFix(@NotNull final JSFunction node, @NotNull JSAttributeList.AccessType accessType) {
    return new TypeScriptChangeConstructorAccessRightsFix(node, accessType);
  }

  @NotNull
  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement createMakeFunctionAsyncFix(@NotNull JSFunction function) {
    return new ES6MakeFunctionAsyncFix(function);
  }

  @Override
  public LocalQuickFix createForEachToForOfFix() {
    return new JSReplaceForEachWithForOfFix();
  }

  @NotNull
  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement createInitializeParameterFix(JSParameterListElement parameter,
                                                                                  final String value) {
    return new JSInitializeParameterFix(parameter, value);
  }

  @Override
  public LocalQuickFix createJoinDeclarationAndAssignmentFix(final JSVariable node, final JSReferenceExpression expression) {
    // Joining a declaration with an assignment requires both to be in the same PsiFile. If they
    // are not, an error is logged and null is returned instead of a fix.
    if (node.getContainingFile() != expression.getContainingFile()) {
      LOG.error("Must not be in different files: " + node + ", " + expression);
      return null;
    }
    return new JSJoinDeclarationAndAssignmentFix(node, expression);
  }

  @Override
  public LocalQuickFix createInsertAwaitFix(JSExpression expression, boolean isAsyncGenerator) {
    return new ES6InsertAwaitFix(expression, isAsyncGenerator);
  }

  @Override
  public LocalQuickFix createWrapWithGenericTypeFix(@NotNull String className,
                                                    @NotNull TypeScriptType element) {
    return new TypeScriptWrapWithGenericTypeFix(className, element);
  }

  @NotNull
  @Override
  public LocalQuickFix addGenericArgumentFix(@NotNull TypeScriptTypeArgumentsListOwner element) {
    return new TypeScriptAddGenericArgumentsFix(element);
  }

  @NotNull
  @Override
  public LocalQuickFix removeGenericArgumentFix(@NotNull JSElement element) {
    return new TypeScriptRemoveGenericArgumentsFix(element);
  }

  @NotNull
  @Override
  public LocalQuickFix removeReadonlyModifierFix(@NotNull JSAttributeListOwner element) {
    return new JSRemoveReadonlyModifierFix(element);
  }

  @Override
  public boolean isShowSmartCastText() {
    // Smart-cast text is shown only when quick documentation on mouse hover is turned off, so the
    // two settings always take opposite values.
    return !EditorSettingsExternalizable.getInstance().isShowQuickDocOnMouseOverElement();
  }

  @Override
  public IntentionAction addStaticAndReadonlyModifier(@NotNull JSAttributeListOwner element) {
    return new AddStaticAndReadonlyModifierFix(element);
  }

  @Override
  public IntentionAction convertVarOrLetToConst(@NotNull JSVarStatement element) {
    // The caller receives whatever forceVariant(true) returns, not the newly constructed object
    // itself, so that method's return value is what is exposed as the intention.
    return new ES6ConvertVarToLetConstQuickFix(element).forceVariant(true);
  }

  @Override
  public IntentionAction addReadonlyModifierFix(@NotNull TypeScriptPropertySignature element) {
    return new MakeTypeScriptFieldReadonlyFix(element);
  }
}
