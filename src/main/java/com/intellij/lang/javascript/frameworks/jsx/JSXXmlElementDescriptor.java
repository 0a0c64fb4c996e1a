/*
 * Describes one JSX tag to the XML layer: its name, its allowed children, its attributes, its
 * declaration, whether it is deprecated and whether its body may hold content. Attribute lookups
 * split on JSXResolveUtil.isComponentName for the tag being checked. Component tags read the props
 * record type of the component from JSXImplementation. Other tags first use the TypeScript
 * signature found by TypeScriptJSXTagUtil.resolveTag and then fall back to the HTML or SVG
 * descriptor that the context's default namespace descriptor returns. Child tags are delegated to
 * the JSXXmlElementNSDescriptor built in the constructor.
 */
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXTagUtil;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlCustomElementDescriptor;
import com.intellij.xml.XmlDeprecationOwnerDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlElementsGroup;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXXmlElementDescriptor implements XmlElementDescriptor, XmlCustomElementDescriptor, XmlDeprecationOwnerDescriptor {

  /**
   * HTML attribute names that are never copied in from the HTML descriptor while merging, and that
   * end the lookup without an HTML fallback when the tag has TypeScript declarations.
   */
  private static final Collection<String> IGNORED_ATTRIBUTES = Set.of("class", "for");
  @NotNull private final String myName;
  @NotNull private final PsiElement myContext;
  /**
   * When true, getDeclaration keeps the JSX context instead of the HTML declaration, and the
   * namespace descriptor lists only TypeScript-declared tags.
   */
  private final boolean myStrict;
  @Nullable
  private final JSXXmlElementNSDescriptor myDescriptor;

  public JSXXmlElementDescriptor(@NotNull String name, @NotNull PsiElement context, boolean isStrict) {
    myName = name;
    myContext = context;
    myStrict = isStrict;
    // A dotted name such as "a.b" marks the tag as namespaced, so the namespace descriptor offers
    // no root elements for it.
    myDescriptor = new JSXXmlElementNSDescriptor(myContext, name.contains("."), isStrict);
  }

  public String getQualifiedName() {
    return myName;
  }

  public String getDefaultName() {
    return myName;
  }

  public XmlElementDescriptor[] getElementsDescriptors(XmlTag context) {
    XmlNSDescriptor descriptor = getNSDescriptor();
    if (descriptor == null) return XmlElementDescriptor.EMPTY_ARRAY;
    // Children are the namespace's root elements, so every tag offers the same candidates whatever
    // context tag is passed.
    return descriptor.getRootElementsDescriptors(null);
  }

  public XmlElementDescriptor getElementDescriptor(XmlTag childTag, XmlTag contextTag) {
    XmlNSDescriptor descriptor = getNSDescriptor();
    return descriptor == null ? null : descriptor.getElementDescriptor(childTag);
  }

  public XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context) {
    if (context == null) {
      return XmlAttributeDescriptor.EMPTY;
    }
    if (JSXResolveUtil.isComponentName(context.getName())) {
      return getComponentProps(context);
    }
    return resolveTagAttributes(context);
  }

  @Override
  public @Nullable XmlAttributeDescriptor getAttributeDescriptor(@NonNls String attrName, @Nullable XmlTag context) {
    // With no tag or during dumb mode, a descriptor that accepts any name is returned, so no
    // attribute is reported as unknown while indexes are unavailable.
    if (context == null || DumbService.isDumb(myContext.getProject())) {
      return new JSXAnyXmlAttributeDescriptor(attrName);
    }
    if (JSXResolveUtil.isComponentName(context.getName())) {
      return findComponentProp(attrName, context);
    }
    return resolveTagAttribute(context, attrName);
  }

  @Override
  public boolean isDeprecated() {
    // The tag counts as deprecated only when it has at least one resolved element and every one of
    // them is deprecated. Each element is checked directly, then through its target element; a
    // function expression target is replaced by its parent before the second check.
    if (myContext instanceof XmlTag) {
      JSXComponent component = JSXImplementation.getComponent((XmlTag)myContext);
      Collection<? extends PsiElement> elements = component.getElements();
      if (elements.isEmpty()) return false;
      return ContainerUtil.all(elements, (PsiElement element) -> {
        boolean isDeprecated = JSDocumentationUtils.isDeprecated(element);
        if (!isDeprecated) {
          element = JSStubBasedPsiTreeUtil.calculateTargetElement(element);
          if (element instanceof JSFunctionExpression) element = element.getParent();
          isDeprecated = JSDocumentationUtils.isDeprecated(element);
        }
        return isDeprecated;
      });
    }
    return false;
  }

  private static @NotNull XmlAttributeDescriptor findComponentProp(@NonNls String attributeName, @NotNull XmlTag context) {
    JSXComponent component = JSXImplementation.getComponent(context);
    JSRecordType props = component.getProps();
    JSRecordType.PropertySignature signature = props == null ? null : props.findPropertySignature(attributeName);
    // Never returns null: a prop the record type lacks, or a component with no props, gets the
    // any-name descriptor. A matched prop is optional if its signature is optional or the
    // component resolved only weakly.
    return signature != null ? JSXAttributeDescriptorImpl.create(attributeName, signature.getMemberSource().getSingleElement(),
                                                                 signature.getJSType(), component.isWeakResolve() || signature.isOptional())
                              : new JSXAnyXmlAttributeDescriptor(attributeName);
  }

  private static XmlAttributeDescriptor[] getComponentProps(@NotNull XmlTag context) {
    JSXComponent component = JSXImplementation.getComponent(context);
    return TypeScriptJSXTagUtil.getXmlAttributeDescriptors(component.getProps());
  }

  private XmlAttributeDescriptor @NotNull [] resolveTagAttributes(XmlTag context) {
    XmlAttributeDescriptor[] typeScriptProperties = getPropertyAttributes(context);
    //try to resolve HTML / SVG descriptors
    XmlElementDescriptor elementDescriptor = getXmlElementDescriptorFormParent(context);
    // Only a non-JSX descriptor, meaning HTML or SVG, contributes attributes here.
    if (elementDescriptor != null && !(elementDescriptor instanceof JSXXmlElementDescriptor)) {
      return mergeAttributes(typeScriptProperties, elementDescriptor.getAttributesDescriptors(context));
    }
    return typeScriptProperties;
  }

  private static XmlAttributeDescriptor[] getPropertyAttributes(XmlTag context) {
    JSRecordType.PropertySignature property = TypeScriptJSXTagUtil.resolveTag(context);
    XmlAttributeDescriptor[] typeScriptProperties = XmlAttributeDescriptor.EMPTY;
    if (property != null) {
      typeScriptProperties = TypeScriptJSXTagUtil.getXmlAttributeDescriptors(property);
    }
    return typeScriptProperties;
  }

  protected XmlAttributeDescriptor[] mergeAttributes(XmlAttributeDescriptor @NotNull [] typeScriptProperties,
                                                     XmlAttributeDescriptor @NotNull [] parentDescriptors) {
    // TypeScript properties come first, followed by each HTML attribute that is not in
    // IGNORED_ATTRIBUTES and whose dash-stripped name differs from every lowercased TypeScript
    // name. For example, a declared "ariaLabel" becomes "arialabel", which hides the HTML
    // "aria-label".
    if (parentDescriptors.length == 0) return typeScriptProperties;
    if (typeScriptProperties.length == 0) return parentDescriptors;
    Set<String> names = Arrays.stream(typeScriptProperties).map(el -> StringUtil.toLowerCase(el.getName())).collect(Collectors.toSet());
    List<XmlAttributeDescriptor> parentDescList =  Arrays.stream(parentDescriptors)
      .filter(descriptor -> {
        String name = descriptor.getName();
        return !(name != null && IGNORED_ATTRIBUTES.contains(name)) && !names.contains(normalizeAttributeName(name));
      }).toList();
    return ContainerUtil.concat(Arrays.asList(typeScriptProperties), parentDescList)
      .toArray(XmlAttributeDescriptor.EMPTY);
  }

  private @Nullable XmlAttributeDescriptor resolveTagAttribute(XmlTag context, @NonNls String attrName) {
    JSRecordType.PropertySignature property = TypeScriptJSXTagUtil.resolveTag(context);
    boolean hasTypeScriptDeclarations = property != null;
    if (hasTypeScriptDeclarations) {
      Ref<XmlAttributeDescriptor> resultRef = Ref.create();
      //Missing or case insensitive attribute names gonna fallback to html resolve
      Collection<String> lowCaseNames = new HashSet<>();
      // The walk stops at the first member whose name equals attrName exactly. Every member seen
      // before that has its lowercased name recorded for the loose match below.
      TypeScriptJSXTagUtil.processAttributes(property, el -> {
        String name = el.getMemberName();
        if (name.equals(attrName)) {
          resultRef.set(TypeScriptJSXTagUtil.createAttributeDescriptor(el, false));
          return false;
        }
        else {
          lowCaseNames.add(StringUtil.toLowerCase(name));
          return true;
        }
      });
      // A declared tag ends the lookup here when there is an exact match, when a loose match
      // exists, or when the name is ignored. The result is null in the last two cases. For
      // example, attribute "tab-index" against a declared "tabIndex" lowercases to "tab-index",
      // strips to "tabindex", matches, and yields null.
      if (!resultRef.isNull() || lowCaseNames.contains(normalizeAttributeName(StringUtil.toLowerCase(attrName))) ||
          attrName != null && IGNORED_ATTRIBUTES.contains(attrName)) {
        return resultRef.isNull() ? null : resultRef.get();
      }
    }
    //try to resolve HTML / SVG descriptors
    XmlElementDescriptor elementDescriptor = getXmlElementDescriptorFormParent(context);
    if (elementDescriptor != null) {
      if (!(elementDescriptor instanceof JSXXmlElementDescriptor)) {
        XmlAttributeDescriptor attributeDescriptor = elementDescriptor.getAttributeDescriptor(attrName, context);
        if (attributeDescriptor == null) {
          // When HTML has no descriptor either, a tag with TypeScript declarations reports the
          // attribute as unknown (null). A tag without them accepts it as an any-name attribute.
          attributeDescriptor = getEmptyAttributeValue(attrName, hasTypeScriptDeclarations);
        }
        else if (!(attributeDescriptor instanceof JSXAttributeDescriptor)) {
          // HTML descriptors are wrapped so that callers always receive a JSXAttributeDescriptor.
          attributeDescriptor = new JSXAttributeDescriptorImpl.JSXHtmlAttributeDescriptorImpl(attributeDescriptor);
        }
        return attributeDescriptor;
      }
      else {
        return getEmptyAttributeValue(attrName, hasTypeScriptDeclarations);
      }
    }
    else {
      return getEmptyAttributeValue(attrName, hasTypeScriptDeclarations);
    }
  }

  private static String normalizeAttributeName(@NotNull String attributeName) {
    return StringUtil.replace(attributeName, "-", "");
  }

  /**
   * The flag here is whether TypeScript declares the tag, not myStrict.
   */
  private static @Nullable XmlAttributeDescriptor getEmptyAttributeValue(@NotNull String attrName, boolean strict) {
    return strict ? null : new JSXAnyXmlAttributeDescriptor(attrName);
  }

  public @Nullable XmlAttributeDescriptor getAttributeDescriptor(XmlAttribute attribute) {
    return getAttributeDescriptor(attribute.getName(), attribute.getParent());
  }

  public XmlNSDescriptor getNSDescriptor() {
    return myDescriptor;
  }

  public @Nullable XmlElementsGroup getTopGroup() {
    return null;
  }

  public int getContentType() {
    // Component tags are treated as empty unless their "children" prop is required. All other tags
    // accept any content.
    return JSXResolveUtil.isComponentName(myName) && !requiredChildren() ? XmlElementDescriptor.CONTENT_TYPE_EMPTY : XmlElementDescriptor.CONTENT_TYPE_ANY;
  }

  protected boolean requiredChildren() {
    // Without a tag context the children count as required, so the content type stays "any".
    if (!(myContext instanceof XmlTag)) return true;
    XmlAttributeDescriptor descriptor = getAttributeDescriptor("children", (XmlTag)myContext);
    return descriptor != null && descriptor.isRequired();
  }

  public @Nullable String getDefaultValue() {
    return null;
  }

  @Override
  public @Nullable PsiElement getDeclaration() {
    // For non-strict, non-component tags, the HTML or SVG declaration is preferred when one
    // exists. Otherwise the JSX context element itself is the declaration.
    if (!myStrict && myContext instanceof XmlTag && !JSXResolveUtil.isComponentName(myName)) {
      XmlElementDescriptor descriptor = getXmlElementDescriptorFormParent((XmlTag)myContext);
      if (descriptor != null && !(descriptor instanceof JSXXmlElementDescriptor)) {
        PsiElement declaration = descriptor.getDeclaration();
        if (declaration != null) return declaration;
      }
    }
    return myContext;
  }

  public String getName(PsiElement context) {
    return getName();
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  public void init(PsiElement element) {
  }

  /**
   * Accepts any attribute name and reports no value type.
   */
  private static class JSXAnyXmlAttributeDescriptor extends AnyXmlAttributeDescriptor implements JSXAttributeDescriptor {
    JSXAnyXmlAttributeDescriptor(String s) {
      super(s);
    }

    @Nullable
    @Override
    public JSType getValueType() {
      return null;
    }
  }

  private @Nullable XmlElementDescriptor getXmlElementDescriptorFormParent(@Nullable XmlTag context) {
    if (context == null) return null;
    // The namespace descriptor comes from myContext, but it is asked about the tag passed in.
    XmlNSDescriptor defaultNSDescriptor = JSXXmlLiteralExpressionImpl.getDefaultNSDescriptor(myContext);
    if (defaultNSDescriptor == null) {
      return null;
    }
    return defaultNSDescriptor.getElementDescriptor(context);
  }

  public boolean isCustomElement() {
    return JSXResolveUtil.isComponentName(myName);
  }
}
