/*
 * Offers completion of inherited and unimplemented members while the caret is in a class field
 * being typed, or in the only parameter of a method. It walks the class hierarchy and collects
 * non-private candidates, skipping names the class already declares. TypeScript field completion
 * also offers fields. The caret's modifiers narrow the candidates: an explicit access type must
 * match, and `override` keeps only superclass members. Each candidate becomes a lookup element.
 * When the overrides-completion setting is on, it gets a get/set-aware renderer with an implement
 * or override icon, plus an insert handler. The handler builds the full member text through a
 * create-members fix, splices it around the typed name, reformats the text, positions the caret
 * and applies unambiguous imports.
 */
package com.intellij.lang.ecmascript6.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.lang.ecmascript6.psi.impl.JSimportUtilKt;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.completion.JSLookupElementRenderer;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.ecmascript6.TypeScriptMemberInfo;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.generation.OverrideMethodsFix;
import com.intellij.lang.javascript.highlighting.JSMethodToImplement;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.lang.javascript.validation.fixes.BaseCreateMembersFix;
import com.intellij.lang.javascript.validation.fixes.ImplementJSDocMethodsFix;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementMembersFix;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IconUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ClassMemberCompletionProvider extends CompletionProvider<CompletionParameters> {
  /**
   * Accessor names get these prefixes in the existing-name set, so a getter, a setter and a plain
   * member with the same name stay distinct; for example, getter `x` is stored as `$get$_x`.
   */
  private static final String GET_PREFIX = "$get$_";
  private static final String SET_PREFIX = "$set$_";
  /**
   * Icons are built once on first use and scaled to the empty lookup icon's size; IMPLEMENTATION
   * marks members that come from an interface, and OVERRIDE marks all others.
   */
  public static final NotNullLazyValue<Icon> IMPLEMENTATION = NotNullLazyValue.atomicLazy(() -> getImplCompletionIcon(true));
  public static final NotNullLazyValue<Icon> OVERRIDE = NotNullLazyValue.atomicLazy(() -> getImplCompletionIcon(false));

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull final CompletionResultSet result) {
    // The completion position's parent is either the field being typed or a parameter;
    // findTypeMember accepts only these.
    PsiElement parent = parameters.getPosition().getParent();
    PsiElement typeMember = findTypeMember(parent);
    if (typeMember == null) return;

    final JSClass containingClass = JSUtils.getMemberContainingClass(typeMember);
    // Enum members cannot override anything, so enums get no candidates.
    if (containingClass == null || containingClass instanceof TypeScriptEnum) {
      return;
    }

    boolean isTypeScript = DialectDetector.isTypeScript(containingClass);

    Set<JSAttributeList.ModifierType> modifiers = getModifiers(parameters);
    final boolean withOverride = modifiers.contains(JSAttributeList.ModifierType.OVERRIDE);
    // An access modifier written at the caret filters candidates by access type; if there is none
    // but `override` is present, public is assumed.
    final JSAttributeList.AccessType explicitAccessType = ObjectUtils.coalesce(getExplicitAccessType(parameters),
                                                                              withOverride ? JSAttributeList.AccessType.PUBLIC : null);
    // Private members are never offered, so an explicit `private` leaves nothing to complete.
    if (explicitAccessType == JSAttributeList.AccessType.PRIVATE) {
      return;
    }

    // In field mode the set holds the names of every other member; the field being typed is
    // excluded by comparing against the original element, because completion runs on a copy of the
    // file. In parameter mode the set stays null, which turns off addIfValid's duplicate check.
    final HashSet<String> existingMembers = typeMember instanceof JSFunction ? null : new HashSet<>();
    if (!(typeMember instanceof JSFunction)) {
      PsiElement originalField = CompletionUtil.getOriginalOrSelf(typeMember);
      for (JSElement o : containingClass.getMembers()) {
        String name = o.getName();
        if (name != null && o != originalField) {
          existingMembers.add(prefixName(o, name));
        }
      }
    }
    // In parameter mode only members with the enclosing method's own name qualify, so the
    // candidate is the method being overridden.
    final String nameToCheck = typeMember instanceof JSFunction ? ((JSFunction)typeMember).getName() : null;
    HashSet<JSElement> forCompletion = new HashSet<>();
    Map<JSClass, JSTypeSubstitutor> typeSubstitutors = new HashMap<>();
    // The processor runs for each class in the hierarchy and returns true to keep walking. It
    // skips the completing class itself, and skips classes reached through `implements` when
    // `override` was written.
    TypeScriptUtil.JSClassHierarchyProcessor processor = (aClass, typeSubstitutor, fromImplements) -> {
      if (aClass.isEquivalentTo(containingClass) || (fromImplements && withOverride)) return true;
      for (JSFunction function : aClass.getFunctions()) {
        if (!function.isConstructor() &&
            !isPrivate(function) &&
            (explicitAccessType == null || function.getAccessType() == explicitAccessType) &&
            (nameToCheck == null || nameToCheck.equals(function.getName()))) {
          // addIfValid also records the name, so among same-named members only the first one found
          // in the hierarchy walk is kept.
          addIfValid(existingMembers, forCompletion, function);
        }
      }
      // Each visited class's substitutor is kept and merged below, so rendered signatures show
      // generic types resolved for this class.
      typeSubstitutors.put(aClass, typeSubstitutor);
      // Fields are offered only in TypeScript field mode; plain JavaScript and parameter
      // completion stop after the methods.
      if (!isTypeScript || nameToCheck != null) return true;
      
      for (JSField classField : aClass.getFields()) {
        if (!isPrivate(classField) && (explicitAccessType == null || classField.getAccessType() == explicitAccessType)) {
          addIfValid(existingMembers, forCompletion, classField);
        }
      }
      return true;
    };
    JSClassUtils.processClassesInHierarchy(containingClass, true, processor);

    // Unimplemented members are looked up only when there is no `override` and the access type is
    // public or unspecified.
    Map<TypeScriptMemberInfo, JSClass>
      infos = !withOverride && (explicitAccessType == null || explicitAccessType == JSAttributeList.AccessType.PUBLIC) ?
              TypeScriptUtil.getMemberInfos(containingClass, true) :
              Map.of();

    for (TypeScriptMemberInfo info : infos.keySet()) {
      // These elements skip addIfValid, so neither the existing-name check nor the static filter
      // applies to them.
      if (info.getKind() == TypeScriptMemberInfo.Kind.UNIMPLEMENTED) {
        final JSElement element = info.getElement();
        if (element.getName() != null) {
          forCompletion.add(element);
        }
      }
    }

    boolean useOverridesCompletion = JSApplicationSettings.getInstance().isUseOverridesCompletion();
    JSTypeSubstitutor substitutor = null;
    // All recorded substitutors are folded into one; if the hierarchy recorded none, the
    // substitutor stays null.
    for (JSTypeSubstitutor value : typeSubstitutors.values()) {
      if (substitutor == null) {
        substitutor = value;
      }
      else {
        substitutor = JSTypeSubstitutorImpl.combine(substitutor, value);
      }
    }
    final JSTypeSubstitutor finalSubstitutor = substitutor;
    // Parameter-only insertion applies to function candidates; fields completed at a parameter
    // position keep the normal rendering.
    boolean isCompetingParameters = (parent instanceof JSParameter);
    forCompletion.forEach(el -> result.consume(
      createLookupElement(el, containingClass, useOverridesCompletion, finalSubstitutor, parameters, isCompetingParameters && el instanceof JSFunction)));
  }

  @Nullable
  private static PsiElement findTypeMember(@Nullable PsiElement parent) {
    if (parent instanceof JSField) return parent;
    if (parent instanceof JSParameter) {
      PsiElement grand = parent.getParent();
      if (grand instanceof JSParameterList) {
        JSParameterListElement[] allParams = ((JSParameterList)grand).getParameters();
        if (allParams.length == 1 && allParams[0] == parent) {
          return ObjectUtils.tryCast(grand.getParent(), JSFunction.class);
        }
      }
    }
    return null;
  }

  /**
   * Builds the key used in the existing-name set, so `get x` and `set x` do not collide with each
   * other or with a plain `x`.
   */
  private static String prefixName(JSElement o, String name) {
    if (o instanceof JSFunction) {
      if (((JSFunction)o).isGetProperty()) {
        name = GET_PREFIX + name;
      }
      if (((JSFunction)o).isSetProperty()) {
        name = SET_PREFIX + name;
      }
    }
    return name;
  }

  /**
   * Skips unnamed elements, and skips names already in the set (Set.add returns false). The name
   * is recorded before the static check, so a static member found first still blocks a later
   * instance member with the same name.
   */
  private static void addIfValid(@Nullable HashSet<String> existingMembers, HashSet<JSElement> forCompletion, JSQualifiedNamedElement function) {
    String name = function.getName();
    if (name == null || existingMembers != null && !existingMembers.add(prefixName(function, name))) {
      return;
    }
    JSContext jsContext = function.getJSContext();
    // Static members are never offered as overrides.
    if (jsContext != JSContext.STATIC) {
      forCompletion.add(function);
    }
  }

  /**
   * An element with no attribute list counts as non-private.
   */
  private static boolean isPrivate(JSAttributeListOwner function) {
    final JSAttributeList attributeList = function.getAttributeList();
    if (attributeList != null && attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE) {
      return true;
    }
    return false;
  }

  private static LookupElement createLookupElement(@NotNull JSElement function,
                                                   @NotNull JSClass containingClass,
                                                   boolean useOverridesCompletion,
                                                   @Nullable JSTypeSubstitutor substitutor,
                                                   @NotNull CompletionParameters parameters,
                                                   boolean paramsOnly) {
    String name = function.getName();
    // Every candidate was admitted only with a non-null name, so this holds.
    assert name != null;
    final LookupElementBuilder element = LookupElementBuilder.create(function, name).withLookupString(function.getName());
    // With the setting off, the element inserts just the name, with no renderer or generated body.
    if (!useOverridesCompletion) {
      return element;
    }
    JSLookupElementRenderer renderer = getRenderer(function, containingClass, substitutor, name, false, paramsOnly);
    return element.withRenderer(renderer).withExpensiveRenderer(renderer.getExpensiveRenderer())
            .withInsertHandler(createInsertHandler(function, containingClass, name, parameters, paramsOnly));
  }

  @NotNull
  static JSLookupElementRenderer getRenderer(@NotNull PsiElement function,
                                             @Nullable JSClass containingClass,
                                             @Nullable JSTypeSubstitutor substitutor,
                                             @NotNull String name,
                                             boolean partial, boolean paramsOnly) {
    String nameTail = null;
    String nameHead = "";
    if (function instanceof JSFunction && !paramsOnly) {
      nameTail = "{...}";
      if (((JSFunction)function).isGetProperty()) {
        nameHead += "get ";
      }
      if (((JSFunction)function).isSetProperty()) {
        nameHead += "set ";
      }
    }
    Icon icon = paramsOnly ? JSLookupUtilImpl.IconHolder.ourParamParamIcon : getIcon(function, containingClass);
    return new JSLookupElementRenderer(nameHead + name, JSLookupPriority.SMART_PRIORITY, partial, icon, nameTail, substitutor, paramsOnly);
  }

  @Nullable
  private static Icon getIcon(@NotNull PsiElement psiElement, @Nullable final PsiElement classOfInsertionContext) {
    boolean implemented = false;
    if (classOfInsertionContext instanceof JSClass) {
      JSClass sourceClass = JSResolveUtil.getClassOfContext(psiElement);
      if (sourceClass != null && sourceClass.isInterface()) {
        implemented = true;
      }
    }
    return implemented ? IMPLEMENTATION.getValue() : OVERRIDE.getValue();
  }

  @NotNull
  private static Icon getImplCompletionIcon(boolean implemented) {
    final Icon icon = implemented ? AllIcons.Gutter.ImplementingMethod : AllIcons.Gutter.OverridingMethod;
    final Icon empty = JSLookupUtilImpl.getEmptyIcon();
    return IconUtil.toSize(icon, empty.getIconWidth(), empty.getIconHeight());
  }

  @NotNull
  private static Set<JSAttributeList.ModifierType> getModifiers(@NotNull CompletionParameters parameters) {
    JSAttributeList list = getFieldAttributeList(parameters);
    if (list == null) return Collections.emptySet();
    EnumSet<JSAttributeList.ModifierType> modifiers = EnumSet.noneOf(JSAttributeList.ModifierType.class);
    for (JSAttributeList.ModifierType value : JSAttributeList.ModifierType.values()) {
      if (list.hasModifier(value)) {
        modifiers.add(value);
      }
    }
    return modifiers;
  }

  @Nullable
  public static JSAttributeList getFieldAttributeList(@NotNull CompletionParameters parameters) {
    PsiElement position = parameters.getPosition();
    JSField field = ObjectUtils.tryCast(position.getParent(), JSField.class);
    if (field == null) return null;
    return field.getAttributeList();
  }

  @Nullable
  private static JSAttributeList.AccessType getExplicitAccessType(@NotNull CompletionParameters parameters) {
    JSAttributeList list = getFieldAttributeList(parameters);
    return list == null ? null : list.getExplicitAccessType();
  }

  /**
   * Fields get a no-op handler, so only the name is inserted. Functions use one of three
   * strategies: override generation for members of a non-interface class, TypeScript
   * implementation for other TypeScript functions, and JSDoc-based formatting for the rest.
   */
  static InsertHandler<LookupElement> createInsertHandler(@NotNull PsiElement psiElement,
                                                          @NotNull PsiElement classOfInsertionContext,
                                                          @NotNull String name,
                                                          @NotNull CompletionParameters parameters,
                                                          boolean paramsOnly) {
    if (!(psiElement instanceof JSFunction)) return (context, item) -> { };
    if (classOfInsertionContext instanceof JSClass) {
      JSClass sourceClass = JSResolveUtil.getClassOfContext(psiElement);
      if (sourceClass != null && !sourceClass.isInterface()) {
        // Modifiers are read when the lookup element is created, not when it is inserted, and the
        // lambda below captures them.
        Set<JSAttributeList.ModifierType> existingModifiers = getModifiers(parameters);
        JSAttributeList.AccessType accessType = getExplicitAccessType(parameters);

        return (context, item) -> {
          OverrideMethodsFix fix = new OverrideMethodsFix((JSClass)classOfInsertionContext) {
            @Override
            public Set<JSQualifiedNamedElement> getElementsToProcess() {
              return Set.of((JSFunction)psiElement);
            }

            @Override
            protected void adjustAttributeList(JSAttributeListWrapper attributeListWrapper, JSQualifiedNamedElement qElement) {
              super.adjustAttributeList(attributeListWrapper, qElement);
              // Modifiers the user already typed stay in the document before the inserted text, so
              // they are switched off in the generated text to avoid writing them twice.
              for (JSAttributeList.ModifierType modifier : existingModifiers) {
                attributeListWrapper.overrideModifier(modifier, false);
              }
              // If the user wrote an access modifier, the generated one is removed for the same
              // reason.
              if (accessType != null) {
                attributeListWrapper.removeAccessModifier();
              }
            }
          };
          insertFunctionText((JSFunction)psiElement, name, context, fix, classOfInsertionContext, paramsOnly);
        };
      }
    }
    if (psiElement instanceof TypeScriptFunction) {
      return (ctx, item) -> {
        // The fix is restricted to this single function, so buildFunctionText produces only its
        // text.
        BaseCreateMembersFix<TypeScriptFunction> fix = new TypeScriptImplementMembersFix(classOfInsertionContext, false) {
          @Override
          public Set<TypeScriptFunction> getElementsToProcess() {
            return Set.of((TypeScriptFunction)psiElement);
          }
        };
        insertFunctionText((TypeScriptFunction)psiElement, name, ctx, fix, classOfInsertionContext, paramsOnly);
      };
    }
    return (ctx, item) -> {
      // Plain JavaScript interface members are formatted from their JSDoc-derived signature and
      // always inserted in full, never in parameter-only mode.
      String bodyText =
        ImplementJSDocMethodsFix.formatFunction(classOfInsertionContext, psiElement.getProject(), new JSMethodToImplement((JSFunction)psiElement, false, ""));
      insertFunctionText(name, ctx, bodyText, classOfInsertionContext);
    };
  }

  private static <T extends JSElement> void insertFunctionText(@NotNull T function,
                                                               @NotNull String name,
                                                               @NotNull InsertionContext context,
                                                               @NotNull BaseCreateMembersFix<T> fix, @NotNull PsiElement classOfInsertionContext,
                                                               boolean paramsOnly) {
    // If the fix can build no text, the document is left unchanged.
    String functionText = fix.buildFunctionText(function, null);
    if (functionText != null) {
      if (paramsOnly) {
        insertParametersText(function, name, context, functionText);
      }
      else {
        insertFunctionText(name, context, functionText, classOfInsertionContext);
      }
    }
  }


  /**
   * Treats the text before the first `{` as the signature and the text between its first `(` and
   * last `)` as the parameter list. For example, `foo(a: number, b): void {` yields `a: number,
   * b`. It returns without changes when the brace or either parenthesis is missing.
   */
  private static <T extends JSElement> void insertParametersText(@NotNull T function,
                                                                 @NotNull String name,
                                                                 @NotNull InsertionContext context,
                                                                 String functionText) {
    final int lBrace = functionText.indexOf('{');
    if (lBrace == -1) return;
    final String signature = functionText.substring(0, lBrace);
    final int lPar = signature.indexOf('(');
    final int rPar = signature.lastIndexOf(')');
    if (lPar == -1 || rPar == -1) {
      return;
    }
    final Document document = context.getDocument();
    int offset = context.getStartOffset();
    // remove function name
    document.replaceString(offset, offset + name.length(), "");

    String listText = signature.substring(lPar + 1, rPar);
    document.insertString(offset, listText);

    // Only the inserted parameter list is reformatted, so surrounding code is untouched.
    FormatFixer.create(function.getContainingFile(), new TextRange(offset, offset + listText.length()), context.getDocument(), FormatFixer.Mode.Reformat).fixFormat();
  }

  private static void insertFunctionText(@NotNull String name,
                                         @NotNull InsertionContext context,
                                         @NotNull String functionText,
                                         @NotNull PsiElement classOfInsertionContext) {
    // Splits the generated text at `name(`. For `public foo(a) {...}` with name `foo`, the prefix
    // is `public ` and the rest is `(a) {...}`. A match at index 0 gives an empty prefix.
    final int indexOfName = functionText.indexOf(name + "(");
    final String prefix = indexOfName > 0 ? functionText.substring(0, indexOfName) : "";
    final String restText = functionText.substring(prefix.length() + name.length());

    int startOffset = context.getEditor().getCaretModel().getOffset();
    final Document document = context.getDocument();
    // The rest goes in at the caret, after the name the user has already typed, so that name is
    // reused rather than inserted again.
    document.insertString(startOffset, restText);

    if (!prefix.isEmpty()) {
      // Object literal members cannot carry access modifiers, so a leading `public ` is dropped
      // there.
      final String toInsert = classOfInsertionContext instanceof JSObjectLiteralExpression ? StringUtil.trimStart(prefix, "public ") : prefix;
      // The prefix goes before the typed name; this insertion comes second, so the caret offset
      // used for the first insertion was still correct.
      document.insertString(context.getStartOffset(), toInsert);
      // The range start moves back so formatting also covers the prefix and the name.
      startOffset = context.getStartOffset();
    }

    // The PSI must match the document before formatting and before the element lookup below.
    context.commitDocument();
    // The length covers the rest and the prefix, plus the name when a prefix was inserted, because
    // only then does the range start before the name.
    final TextRange finalRange = new TextRange(startOffset, startOffset + restText.length() + prefix.length() + (prefix.isEmpty() ? 0 : name.length()));
    FormatFixer.create(context.getFile(), finalRange, document, FormatFixer.Mode.Reformat).fixFormat();
    // The function is found at the start of the inserted text so that its body can be inspected.
    JSFunction func = PsiTreeUtil.getParentOfType(context.getFile().findElementAt(startOffset), JSFunction.class);
    JSBlockStatement block = PsiTreeUtil.getChildOfType(func, JSBlockStatement.class);
    if (block != null) {
      JSSourceElement[] statements = block.getStatementListItems();
      // A single statement in the body, such as a generated call or return, is selected so that
      // typing replaces it.
      if (statements.length == 1) {
        JSSourceElement statement = statements[0];
        TextRange range = statement.getTextRange();
        context.getEditor().getCaretModel().moveToOffset(range.getStartOffset());
        context.getEditor().getSelectionModel().setSelection(range.getStartOffset(), range.getEndOffset());
      } else {
        // Otherwise the caret goes just after the block's first child, the opening brace, which
        // places it inside the body.
        context.getEditor().getCaretModel().moveToOffset(block.getFirstChild().getTextOffset() + 1);
      }
    }
    // Runs asynchronously over the whole inserted range, adding imports for names that resolve to
    // exactly one candidate.
    JSimportUtilKt.applyUnambiguousImportsAsync(context.getProject(), finalRange, context.getDocument(), context.getEditor());
  }
}
