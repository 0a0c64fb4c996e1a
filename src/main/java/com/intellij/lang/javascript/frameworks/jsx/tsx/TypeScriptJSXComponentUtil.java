/*
 * Derives TypeScript type information for a JSX tag: a generic substitutor that binds a resolved
 * component's type parameters to the tag's explicit type arguments, and a record type describing
 * the props the tag supplies. createRecordTypeFromTag gives each written attribute one property,
 * typed by its value form through getAttributeValueType. It then appends the property members of
 * every spread expression that getSpreadAttributes finds. All members are stateless static
 * helpers.
 */
package com.intellij.lang.javascript.frameworks.jsx.tsx;

import com.intellij.lang.javascript.frameworks.jsx.JSXEmbeddedContentUtil;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptJSXComponentUtil {

  public static @Nullable JSTypeSubstitutor getGenericSubstitutorForTag(@Nullable PsiElement resolve,
                                                                        @NotNull XmlTag tag) {
    // Both checks are needed; any other resolve target or tag kind yields no substitutor.
    if (resolve instanceof TypeScriptTypeParameterListOwner && tag instanceof JSXmlLiteralExpression) {
      TypeScriptTypeParameter[] parameters = ((TypeScriptTypeParameterListOwner)resolve).getTypeParameters();

      // Without type parameters nothing can be substituted, so null is returned instead of an
      // empty substitutor.
      if (parameters.length == 0) return null;
      // Takes the first type argument list found anywhere beneath the tag; if there is none, an
      // empty argument list is passed on.
      TypeScriptTypeArgumentList typeArgumentList = PsiTreeUtil.findChildOfType(tag, TypeScriptTypeArgumentList.class);
      List<JSType> typeArguments = new ArrayList<>();
      if (typeArgumentList != null) {
        for (JSTypeDeclaration typeArgument : typeArgumentList.getTypeArguments()) {
          typeArguments.add(typeArgument.getJSType());
        }
      }
      return TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(parameters, typeArguments);
    }
    return null;
  }

  /**
   * Types an attribute by the form of its value, falling back to any when the value cannot be
   * typed.
   */
  private static @Nullable JSType getAttributeValueType(@Nullable XmlAttributeValue element, @NotNull PsiElement initialElement) {
    // An attribute written without a value, as in <input disabled />, is treated as boolean.
    if (element == null) return JSBooleanType.BOOLEAN_EMPTY_EXPLICIT_TYPE;
    // A quoted value such as "abc" is typed as string without looking at its content.
    if (StringUtil.isQuotedString(element.getText())) return JSStringType.STRING_EMPTY_EXPLICIT_TYPE;
    JSEmbeddedContent embeddedContent = JSXEmbeddedContentUtil.findEmbeddedContent(element);

    if (embeddedContent != null) {
      // Only a direct expression child of the braces counts, so {count} gets the type of count.
      JSExpression expression = PsiTreeUtil.getChildOfType(embeddedContent, JSExpression.class);
      if (expression != null) {
        return JSResolveUtil.getExpressionJSType(expression);
      }
    }
    // Braces with no expression inside, or a value that is neither quoted nor embedded, fall back
    // to any, tied to the initial element.
    return JSAnyType.get(initialElement);
  }

  private static @NotNull List<JSSpreadExpression> getSpreadAttributes(@NotNull XmlTag tag) {
    List<JSEmbeddedContent> possibleSpread = JSXEmbeddedContentUtil.findEmbeddedContents(tag);

    // The empty case returns a shared empty list instead of allocating one.
    if (possibleSpread.isEmpty()) {
      return ContainerUtil.emptyList();
    }

    List<JSSpreadExpression> result = new ArrayList<>(possibleSpread.size());
    for (JSEmbeddedContent content : possibleSpread) {
      // Embedded contents whose direct child is not a spread, such as {child} text, are skipped.
      JSSpreadExpression spreadExpression = PsiTreeUtil.getChildOfType(content, JSSpreadExpression.class);

      if (spreadExpression == null) {
        continue;
      }
      result.add(spreadExpression);
    }

    return result;
  }

  /**
   * Attributes come first in the list, followed by spread members in source order, so a name set
   * by both appears twice.
   */
  public static @NotNull JSRecordTypeImpl createRecordTypeFromTag(@NotNull XmlTag tag, @NotNull PsiElement initialElement) {
    XmlAttribute[] attributes = tag.getAttributes();
    List<JSRecordType.TypeMember> props = new ArrayList<>();

    for (XmlAttribute attribute : attributes) {
      props.add(new PropertySignatureImpl(attribute.getName(), getAttributeValueType(attribute.getValueElement(), initialElement), false, false));
    }

    for (JSSpreadExpression spreadExpression : getSpreadAttributes(tag)) {
      JSExpression expression = spreadExpression.getExpression();

      // Incomplete spreads like {...} with no operand, or ones whose type cannot be computed, add
      // nothing.
      if (expression == null) {
        continue;
      }

      JSType type = JSResolveUtil.getExpressionJSType(expression);

      if (type == null) {
        continue;
      }

      for (JSRecordType.TypeMember member : type.asRecordType().getTypeMembers()) {
        // Only property signatures are copied; other record members of the spread type are
        // ignored.
        if (member instanceof JSRecordType.PropertySignature) {
          props.add(member);
        }
      }
    }

    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(tag, true), props);
  }

}
