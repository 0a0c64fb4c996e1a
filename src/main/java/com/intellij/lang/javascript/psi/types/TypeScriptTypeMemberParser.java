package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.FunctionSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the members of record types from TypeScript declarations: the members of an object type or an interface body
 * (property, method, call and index signatures) and the members of a class (fields, methods, accessors).
 */
public final class TypeScriptTypeMemberParser {
  private TypeScriptTypeMemberParser() {
  }

  /**
   * The record member a member of an object type declares; null where the code is incomplete (no name, no readable
   * signature).
   */
  public static @Nullable JSRecordType.TypeMember buildTypeMember(@NotNull TypeScriptTypeMember member) {
    if (member instanceof TypeScriptIndexSignature) {
      TypeScriptIndexSignature index = (TypeScriptIndexSignature)member;
      return new IndexSignatureImpl(index.getMemberParameterType(), index.getMemberType(),
                                    new JSRecordMemberSourceFactory.SingleMemberSource(member), false);
    }
    if (member instanceof TypeScriptCallSignature) {
      JSFunctionType functionType = buildSignatureType(member);
      return functionType != null ? new CallSignatureImpl(hasOwnToken(member, JSTokenTypes.NEW_KEYWORD), functionType) : null;
    }
    String name = member.getName();
    if (name == null) return null;
    boolean optional = hasOwnToken(member, JSTokenTypes.QUEST);
    if (member instanceof TypeScriptFunctionSignature) {
      JSFunctionType functionType = buildSignatureType(member);
      return functionType != null ? new FunctionSignatureImpl(name, functionType, optional, false, false, 0,
                                                                       new JSRecordMemberSourceFactory.SingleMemberSource(member)) : null;
    }
    return new PropertySignatureImpl(name, getDeclaredType(member), optional, hasOwnToken(member, JSTokenTypes.READONLY_KEYWORD), member);
  }

  /**
   * The record member a member of a class declares, on the side asked for (static members on the static side, the others on
   * the instances' side); null for a member of the other side, a constructor, or a member without a name.
   *
   * @param source      the source of the types the declaration leaves out (an untyped field is of the any type)
   * @param substitutor the class's type arguments, applied to the member's type; null where there are none
   */
  public static @Nullable JSRecordType.TypeMember buildTypeMemberFromElement(@NotNull JSClass jsClass,
                                                                           @NotNull JSNamedElement member,
                                                                           boolean staticSide,
                                                                           @NotNull JSTypeSource source,
                                                                           @Nullable JSTypeSubstitutor substitutor) {
    return buildClassMember(jsClass, member, member.getName(), staticSide, source, substitutor);
  }

  /**
   * The record member a field of a class declares; see {@link #buildTypeMemberFromElement}.
   */
  static @Nullable JSRecordType.TypeMember buildTypeMemberFromField(@NotNull JSClass jsClass,
                                                                    @NotNull JSVariable field,
                                                                    boolean staticSide,
                                                                    @NotNull JSTypeSource source) {
    return buildClassMember(jsClass, field, field.getName(), staticSide, source, null);
  }

  private static @Nullable JSRecordType.TypeMember buildClassMember(@NotNull JSClass jsClass,
                                                                    @NotNull PsiElement member,
                                                                    @Nullable String name,
                                                                    boolean staticSide,
                                                                    @NotNull JSTypeSource source,
                                                                    @Nullable JSTypeSubstitutor substitutor) {
    if (isStatic(member) != staticSide) return null;
    if (name == null) return null;
    boolean privateName = name.startsWith("#");
    boolean optional = hasOwnToken(member, JSTokenTypes.QUEST);

    JSType type;
    boolean isConst;
    if (member instanceof JSFunction) {
      JSFunction function = (JSFunction)member;
      switch (function.getKind()) {
        case CONSTRUCTOR:
          return null;
        case GETTER:
          type = function.getReturnType();
          // a property with a getter and no setter can only be read
          isConst = jsClass.findFunctionByNameAndKind(name, JSFunction.FunctionKind.SETTER) == null;
          break;
        case SETTER:
          JSParameterItem[] parameters = function.getParameters();
          type = parameters.length > 0 ? parameters[0].getSimpleType() : null;
          isConst = false;
          break;
        default:
          JSType functionType = applySubstitutor(TypeScriptTypeParser.buildFunctionType(function), substitutor);
          return new FunctionSignatureImpl(name, functionType, optional, false, privateName, 0,
                                           new JSRecordMemberSourceFactory.SingleMemberSource(member));
      }
    }
    else {
      type = JSResolveUtil.getElementJSType(member);
      isConst = member instanceof JSVariable && ((JSVariable)member).isConst() || hasModifierToken(member, JSTokenTypes.READONLY_KEYWORD);
    }
    if (type == null && source.isTypeScript()) type = JSAnyType.get(source);
    return new PropertySignatureImpl(name, privateName, 0, isConst, applySubstitutor(type, substitutor), optional, false,
                                     new JSRecordMemberSourceFactory.SingleMemberSource(member));
  }

  private static @Nullable JSType applySubstitutor(@Nullable JSType type, @Nullable JSTypeSubstitutor substitutor) {
    return substitutor != null ? JSTypeUtils.applyGenericArguments(type, substitutor) : type;
  }

  /**
   * The type written for a property signature; null where none is written or it cannot be read.
   */
  static @Nullable JSType getDeclaredType(@NotNull TypeScriptTypeMember member) {
    JSTypeDeclaration typeElement = PsiTreeUtil.getChildOfType(member, JSTypeDeclaration.class);
    return typeElement != null ? TypeScriptTypeParser.parseTypeDeclaration(typeElement) : null;
  }

  /**
   * The function type of a method or call signature: {@code (a: A, b?: B): R} is read as {@code (a: A, b?: B) => R}, a
   * signature without a return type returning any; null where the signature has no parameter list or cannot be read.
   */
  private static @Nullable JSFunctionType buildSignatureType(@NotNull TypeScriptTypeMember member) {
    if (member instanceof JSFunctionItem) return TypeScriptTypeParser.buildFunctionType((JSFunctionItem)member);
    ASTNode parameterList = member.getNode().findChildByType(JSElementTypes.PARAMETER_LISTS);
    if (parameterList == null) return null;
    String text = member.getText();
    int parametersEnd = parameterList.getTextRange().getEndOffset() - member.getTextRange().getStartOffset();
    String returnText = text.substring(parametersEnd).trim();
    if (returnText.endsWith(";") || returnText.endsWith(",")) returnText = returnText.substring(0, returnText.length() - 1).trim();
    returnText = returnText.startsWith(":") ? returnText.substring(1).trim() : "any";
    JSType type = JSTypeParser.createType(member.getProject(), parameterList.getText() + " => " + returnText,
                                          JSTypeSourceFactory.createTypeSource(member, true));
    return type instanceof JSFunctionType ? (JSFunctionType)type : null;
  }

  /**
   * Whether the member is declared {@code static}; the modifiers are on the member or on the statement that holds it.
   */
  static boolean isStatic(@NotNull PsiElement member) {
    JSAttributeList attributeList = getAttributeList(member);
    return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
  }

  /**
   * Whether the member is declared {@code private} (a private name {@code #x} is kept: the record marks it).
   */
  static boolean isPrivate(@NotNull PsiElement member) {
    JSAttributeList attributeList = getAttributeList(member);
    return attributeList != null && attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE;
  }

  private static @Nullable JSAttributeList getAttributeList(@NotNull PsiElement member) {
    if (member instanceof JSAttributeListOwner) return ((JSAttributeListOwner)member).getAttributeList();
    PsiElement parent = member.getParent();
    return parent instanceof JSAttributeListOwner ? ((JSAttributeListOwner)parent).getAttributeList() : null;
  }

  private static boolean hasModifierToken(@NotNull PsiElement member, @NotNull IElementType token) {
    JSAttributeList attributeList = getAttributeList(member);
    return attributeList != null && hasOwnToken(attributeList, token);
  }

  private static boolean hasOwnToken(@NotNull PsiElement element, @NotNull IElementType token) {
    return element.getNode().findChildByType(token) != null;
  }
}
