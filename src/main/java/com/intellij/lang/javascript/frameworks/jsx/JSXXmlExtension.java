/*
 * Adapts the XML/HTML editor layer to JSX: it resolves JSX tag names to component declarations,
 * decides where this support is available, and chooses how tags and attribute values are completed
 * and checked. Both resolve entry points gather candidate declarations and pass them to
 * resolveComponentNameForCandidates. That method skips compile-time types, maps overload
 * declarations to their implementations and drops repeated ones, then lets resolveOverload pick a
 * signature from the tag's attributes. When a qualified name resolves to nothing outside
 * TypeScript, the code falls back to an index search whose scope getResolveScopeForIndexProcessing
 * narrows. Attribute value insertion goes from getAttributeValuePresentation to the code style
 * setting, and for TYPE_BASED to the attribute's declared type.
 */
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.JSXAttributeValuePresentation;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXNamespaceReference;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXComponentUtil;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXTagUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlChildRole;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.HtmlXmlExtension;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlExtension;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.XmlTagNameProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends the HTML extension so that tags that are not JSX literals keep the HTML behaviour
 * through the super calls.
 */
public class JSXXmlExtension extends HtmlXmlExtension implements XmlTagNameProvider {

  /**
   * One shared instance that wraps an inserted attribute value in braces and does not open
   * completion automatically.
   */
  private static final AttributeValuePresentation BRACES_PRESENTATION = new AttributeValuePresentation() {
    @Override
    public @NotNull String getPrefix() {
      return "{";
    }

    @Override
    public @NotNull String getPostfix() {
      return "}";
    }

    @Override
    public boolean showAutoPopup() {
      return false;
    }
  };

  /**
   * One shared instance that inserts no delimiters around an attribute value and does not open
   * completion automatically.
   */
  private static final AttributeValuePresentation EMPTY_VALUE_PRESENTATION = new AttributeValuePresentation() {
    @Override
    public @NotNull String getPrefix() {
      return "";
    }

    @Override
    public @NotNull String getPostfix() {
      return "";
    }

    @Override
    public boolean showAutoPopup() {
      return false;
    }
  };

  /**
   * Resolves member/namespace-based tag name, represented by expression like Foo.bar[.baz].
   *
   * @param tag Tag which name needs to be resolved.
   * @return Corresponding component declarations. May be empty. Never {@code null}.
   */
  public static ResolveResult @NotNull [] resolveQualifiedComponent(@NotNull XmlTag tag) {
    // Only the last reference of the tag is checked, and without a namespace reference there is no
    // qualifier to resolve from.
    JSXNamespaceReference parentRef = getQualifierReference(tag);

    if (parentRef == null) return ResolveResult.EMPTY_ARRAY;

    String localName = tag.getLocalName();
    // Expands the qualifier part of the name into the declarations the local name may be a member
    // of; if there are none, nothing can match.
    Collection<PsiElement> elements = JSXResolveUtil.expandReferenceElements(tag, parentRef);

    if (elements.isEmpty()) return ResolveResult.EMPTY_ARRAY;

    ResolveResult[] results = JSXResolveUtil.resolveNestedName(tag, localName, elements, parentRef);

    // Outside TypeScript, an empty nested lookup is retried through the index with the full tag
    // name, qualifier included, not the local name.
    if (results.length == 0 && !DialectDetector.isTypeScript(tag)) {
      results = resolveComponentForIndexes(tag, tag.getName());
    }

    return resolveComponentNameForCandidates(tag, results);
  }

  /**
   * Names rejected by isComponentName are resolved as intrinsic tags through the TypeScript JSX
   * tag lookup and are not passed through candidate post-processing. Other names are resolved at
   * top level and then filtered like qualified ones.
   */
  public static ResolveResult @NotNull [] resolveTopLevelTagOrComponent(@NotNull XmlTag tag) {
    String tagName = tag.getName();

    boolean isComponentName = JSXResolveUtil.isComponentName(tagName);

    if (!isComponentName) {
      JSRecordType.PropertySignature element = TypeScriptJSXTagUtil.resolveTag(tag);
      // createMaybeSingletonList gives an empty list for null, so an intrinsic tag that does not
      // resolve yields an empty array and not a null entry.
      return JSResolveResult.toResolveResults(ContainerUtil.createMaybeSingletonList(
        element != null ? element.getMemberSource().getSingleElement() : null
      ));
    }

    ResolveResult[] results = JSXResolveUtil.resolveTopLevelName(tag, tagName);
    return resolveComponentNameForCandidates(tag, results);
  }

  /**
   * Looks up every element with the given qualified name in the index, in the scope chosen for
   * this tag.
   */
  private static ResolveResult @NotNull [] resolveComponentForIndexes(@NotNull XmlTag tag, @NotNull String qualifiedName) {
    boolean hasQName = hasQualifiedName(tag);
    GlobalSearchScope scope = getResolveScopeForIndexProcessing(tag, hasQName);

    // A null scope means an unqualified tag inside a module, where an index search is not done.
    if (scope == null) {
      return ResolveResult.EMPTY_ARRAY;
    }

    CommonProcessors.CollectProcessor<JSPsiElementBase> processor = new CommonProcessors.CollectProcessor<>();
    // IncludeLocalMembersOptions.ALL and the implicit variant widen the lookup beyond plain global
    // declarations; the collect processor keeps every match.
    JSClassResolver.getInstance().processElementsByQNameIncludingImplicit(qualifiedName, scope, JSClassResolver.IncludeLocalMembersOptions.ALL, processor);
    return JSResolveResult.toResolveResults(processor.getResults());
  }

  /**
   * Returns the tag's last reference only when it is a JSXNamespaceReference; a tag with no
   * references, or with another kind last, gives null.
   */
  public static @Nullable JSXNamespaceReference getQualifierReference(@NotNull XmlTag tag) {
    PsiReference[] references = tag.getReferences();
    if (references.length == 0) return null;

    PsiReference lastRef = references[references.length - 1];
    if (!(lastRef instanceof JSXNamespaceReference)) return null;

    return ((JSXNamespaceReference)lastRef);
  }

  /**
   * For a TypeScript overload implementation, builds a record type from the tag and asks the
   * signature chooser for the matching overload signature. Any other element, or a lookup with no
   * valid result or no element, returns the candidate unchanged.
   */
  private static @NotNull PsiElement resolveOverload(@NotNull PsiElement candidate, @NotNull XmlTag tag) {
    if (candidate instanceof TypeScriptFunction && ((TypeScriptFunction)candidate).isOverloadImplementation()) {
      JSRecordTypeImpl recordType = TypeScriptJSXComponentUtil.createRecordTypeFromTag(tag, candidate);
      JSResolveResult signature = TypeScriptSignatureChooser.getOverloadSignatureForImplementation(candidate,
                                                                                                  ContainerUtil
                                                                                                    .createMaybeSingletonList(
                                                                                                      recordType));

      if (signature.isValidResult()) {
        PsiElement signatureElement = signature.getElement();
        if (signatureElement != null) return signatureElement;
      }
    }
    return candidate;
  }

  /**
   * A tag in a module file only searches its own file plus the files of the declarations its
   * primary namespace references resolve to. Elsewhere the normal resolve scope is used, with
   * non-JS files and CommonJS modules filtered out.
   */
  public static @Nullable GlobalSearchScope getResolveScopeForIndexProcessing(@NotNull XmlTag tag, boolean hasQName) {
    boolean acceptOnlyModules = ES6PsiUtil.findExternalModule(tag) != null;

    // An unqualified name in a module has no qualifier to follow, so null tells the caller to skip
    // the index search.
    if (!hasQName && acceptOnlyModules) return null;

    if (acceptOnlyModules) {
      // Keeps only valid, non-null targets of primary namespace references; each one adds its file
      // to the search scope.
      List<PsiElement> namespaceDeclarations = StreamEx.of(tag.getReferences())
        .select(JSXNamespaceReference.class)
        .filter(reference -> reference.isPrimary())
        .flatMap(reference -> Stream.of(reference.multiResolve(false)))
        .filter(ResolveResult::isValidResult)
        .map(result -> result.getElement())
        .nonNull()
        .filter(element -> element.isValid())
        .toList();

      // The tag itself comes first so its own file is always in scope, and distinct removes the
      // repeat when a namespace is declared in that same file.
      List<VirtualFile> files = StreamEx.<PsiElement>of(tag)
        .append(namespaceDeclarations)
        .map(element -> PsiUtilCore.getVirtualFile(element))
        .nonNull()
        .distinct()
        .toList();

      return GlobalSearchScope.filesScope(tag.getProject(), files);
    }
    else {
      PsiManager manager = tag.getManager();
      return new DelegatingGlobalSearchScope(JSResolveUtil.getResolveScope(tag)) {
        @Override
        public boolean contains(@NotNull VirtualFile file) {
          // The base scope check runs first, so PSI is only looked up for files the base scope
          // already accepts.
          if (!super.contains(file)) return false;

          PsiFile psiFile = manager.findFile(file);
          if (!(psiFile instanceof JSFile)) return false;

          return !((JSFile)psiFile).isCommonJSModule();
        }
      };
    }
  }

  @Override
  public boolean isAvailable(final PsiFile file) {
    // JS files always qualify. Files of the HTML language qualify only when the configured dialect
    // enables JSX, and every other file type is rejected.
    if (file instanceof JSFile) return true;
    final FileType type = file.getFileType();
    if (type instanceof LanguageFileType && HTMLLanguage.INSTANCE.equals(((LanguageFileType)type).getLanguage())) {
      JSLanguageDialect configuredJSVersion = DialectDetector.getConfiguredJSVersion(file);
      return configuredJSVersion.getOptionHolder().isJSX();
    }
    return false;
  }

  public boolean shouldCompleteTag(XmlTag context) {
    // Returns false only for a JSX literal whose name passes isComponentName; HTML tags and
    // intrinsic JSX tags are still completed.
    return !(context instanceof JSXXmlLiteralExpressionImpl) || !JSXResolveUtil.isComponentName(context.getName());
  }

  @Override
  public @Nullable TagNameReference createTagNameReference(ASTNode nameElement, boolean startTagFlag) {
    // The reference kind depends on whether the name node sits directly in a JSX literal: JSX tags
    // get JSXTagNameReference, others the HTML reference.
    return (nameElement.getTreeParent() instanceof JSXXmlLiteralExpressionImpl) ? new JSXTagNameReference(nameElement, startTagFlag)
                                                                                : super.createTagNameReference(nameElement, startTagFlag);
  }

  /**
   * Intentionally adds nothing, so this provider contributes no tag name variants.
   */
  @Override
  public void addTagNameVariants(List<LookupElement> elements, @NotNull XmlTag tag, String prefix) {
  }

  /**
   * Same as the two-argument form with call expressions resolved.
   */
  public static @NotNull Collection<PsiElement> expandElements(@Nullable PsiElement element) {
    return expandElements(element, true);
  }

  public static @NotNull Collection<PsiElement> expandElements(@Nullable PsiElement element, boolean resolveCallExpression) {
    if (element == null) return ContainerUtil.emptyList();

    Predicate<PsiElement> stopAt = el -> DialectDetector.isTypeScript(element) && element instanceof JSVariable;
    // Expands the element into its meaningful elements, then replaces some of them as below; a
    // null element gives an empty list.
    return JSStubBasedPsiTreeUtil.calculateMeaningfulElements(element, null, stopAt, (el) -> false).stream()
      .flatMap((el) -> {
        // When the flag is set, a call expression is replaced by whatever
        // JSXImplementation.resolveCallExpression returns for it, which may be several elements or
        // none.
        if (resolveCallExpression && el instanceof JSCallExpression) {
          return JSXImplementation.resolveCallExpression((JSCallExpression)el).stream();
        }

        // A variable without a type annotation whose rightmost initializer is a function is
        // replaced by that function; typed variables and other initializers are kept as they are.
        if (el instanceof JSVariable &&
            ((JSVariable)el).getTypeElement() == null) {
          JSExpression initializer = JSPsiImplUtils.getRightmostInitializer((JSVariable)el);
          if (initializer instanceof JSFunction) return Stream.of(initializer);
        }

        return Stream.of(el);
      })
      .collect(Collectors.toList());
  }

  public static boolean hasQualifiedName(@NotNull XmlTag tag) {
    String name = tag.getName();
    String localName = tag.getLocalName();

    // True whenever the full name and the local name differ, which is how qualified tags are told
    // apart here.
    return !localName.equals(name);
  }

  @Override
  public @Nullable XmlNSDescriptor getNSDescriptor(XmlTag element, String namespace, boolean strict) {
    // JSX element descriptors supply their own namespace descriptor; all other cases use the HTML
    // lookup.
    XmlElementDescriptor elementDescriptor = element.getDescriptor();
    if (elementDescriptor instanceof JSXXmlElementDescriptor) {
      return elementDescriptor.getNSDescriptor();
    }
    return super.getNSDescriptor(element, namespace, strict);
  }

  @Override
  public boolean isCollapsibleTag(XmlTag tag) {
    if (!(tag instanceof JSXmlLiteralExpression)) {
      return super.isCollapsibleTag(tag);
    }

    // A JSX tag can collapse only if its start tag is closed and no sibling after the start tag
    // end has one of the embedded content token types. With no start tag end found, it stays
    // expanded.
    ASTNode end = XmlChildRole.START_TAG_END_FINDER.findChild(tag.getNode());
    return end != null && TreeUtil.findSibling(end, JSXEmbeddedContentUtil.EMBEDDED_CONTENT_TOKENS) == null;
  }

  /**
   * Only component tags can have required attributes supplied implicitly. For children, content
   * after the start tag counts, as does any text, nested tag or entity reference. For other
   * attributes, embedded content among the attributes counts.
   */
  public boolean isRequiredAttributeImplicitlyPresent(final XmlTag tag, final String attrName) {
    String tagName = tag.getName();
    if (!JSXResolveUtil.isComponentName(tagName)) return false;

    boolean children = "children".equals(attrName);
    boolean passedAttributes = false;

    for (PsiElement child : tag.getChildren()) {
      // Example with attrName other than children: embedded content between the name and the
      // closing > returns true. For children, embedded content counts only after passedAttributes
      // turns true.
      if ((!children || passedAttributes) && child instanceof JSEmbeddedContent) {
        return true;
      }
      IElementType type = child.getNode().getElementType();
      if (children && (child instanceof XmlText || child instanceof XmlTag || type == JSTokenTypes.XML_ENTITY_REF)) {
        return true;
      }
      // For attributes other than children, the scan stops at the start tag end (> or />), so body
      // content never supplies them.
      if (!children && (type == XmlTokenType.XML_EMPTY_ELEMENT_END || type == XmlTokenType.XML_TAG_END)) {
        break;
      }
      // Once the first > is seen, passedAttributes stays true; the |= keeps it from being reset by
      // later children.
      passedAttributes |= type == XmlTokenType.XML_TAG_END;
    }

    return false;
  }

  @Override
  public boolean shouldBeInserted(XmlAttributeDescriptor descriptor) {
    // children is never inserted automatically, because it is supplied by the tag body and not
    // written as an attribute.
    if ("children".equals(descriptor.getName())) return false;
    return super.shouldBeInserted(descriptor);
  }

  @Override
  public @NotNull AttributeValuePresentation getAttributeValuePresentation(final @Nullable XmlTag tag,
                                                                           final @NotNull String attributeName,
                                                                           final @NotNull String defaultAttributeQuote) {
    // Only JSX literals override the presentation: BRACES and NONE map to the shared constants.
    // QUOTES, and a TYPE_BASED that could not be settled, fall back to the HTML presentation with
    // the default quote.
    if (tag instanceof JSXXmlLiteralExpressionImpl) {
      JSCodeStyleSettings.JSXAttributeValuePresentation presentation = getAttributeValue(tag, attributeName);
      if (presentation == JSXAttributeValuePresentation.BRACES) {
        return createValueWithBraces();
      }
      else if (presentation == JSXAttributeValuePresentation.NONE) {
        return createEmptyValue();
      }
    }
    return super.getAttributeValuePresentation(tag, attributeName, defaultAttributeQuote);
  }

  private static @NotNull AttributeValuePresentation createValueWithBraces() {
    return BRACES_PRESENTATION;
  }

  private static @NotNull AttributeValuePresentation createEmptyValue() {
    return EMPTY_VALUE_PRESENTATION;
  }

  /**
   * Gives a type only for JSX attribute descriptors, and null for any other descriptor or for
   * null.
   */
  public static @Nullable JSType getType(@Nullable XmlAttributeDescriptor descriptor) {
    if (!(descriptor instanceof JSXAttributeDescriptor)) return null;

    return ((JSXAttributeDescriptor)descriptor).getValueType();
  }

  public static @Nullable JSType getPropType(@Nullable PsiElement declaration) {
    // Any JSTypeOwner returns its own JS type; other declarations and null give null.
    if (declaration instanceof JSTypeOwner) return ((JSTypeOwner)declaration).getJSType();

    return null;
  }

  /**
   * Candidates without an element are dropped, and so are compile-time types. Each remaining
   * element is replaced by its context element, and results keep their input order.
   */
  private static ResolveResult @NotNull [] resolveComponentNameForCandidates(@NotNull XmlTag tag, ResolveResult @NotNull [] candidates) {
    if (candidates.length == 0) return ResolveResult.EMPTY_ARRAY;

    Collection<PsiElement> visitedOverloadImplementations = new HashSet<>();
    ArrayList<ResolveResult> elements = new ArrayList<>();

    for (final ResolveResult resolveResult : candidates) {
      PsiElement localOrImported = resolveResult.getElement();
      if (localOrImported instanceof TypeScriptCompileTimeType) continue; // compile-time types are not components

      if (localOrImported != null) {
        localOrImported = JSXImplementation.getContextElement(localOrImported);

        if (localOrImported instanceof TypeScriptFunction) {
          // Overload declarations are redirected to their implementation. Because the
          // implementation is recorded in visitedOverloadImplementations, several declarations of
          // one overload set, or the set plus its implementation, yield a single result.
          if (((TypeScriptFunction)localOrImported).isOverloadDeclaration()) {
            TypeScriptFunction implementation = TypeScriptPsiUtil.getOverloadImplementation((TypeScriptFunction)localOrImported);
            localOrImported = implementation == null ? localOrImported : implementation;

            if (implementation != null && !visitedOverloadImplementations.add(implementation)) continue;
          }
          else if (((TypeScriptFunction)localOrImported).isOverloadImplementation()) {
            if (!visitedOverloadImplementations.add(localOrImported)) continue;
          }
        }

        PsiElement finalElement = localOrImported;
        // The result keeps the original resolve result's data, but its element is replaced by the
        // signature resolveOverload picks for this tag.
        elements.add(JSResolveResult.transformElement(el -> resolveOverload(finalElement, tag), resolveResult));
      }
    }

    return elements.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /**
   * Reads the JSX code style setting for the tag. TYPE_BASED is settled from the attribute's
   * declared type only when a JSXAttributeDescriptor is found; otherwise the setting is returned
   * unchanged, TYPE_BASED included. Tags that are not JSX literals always get QUOTES.
   */
  public static @NotNull JSXAttributeValuePresentation getAttributeValue(@NotNull XmlTag tag, @NotNull String attributeName) {
    if (tag instanceof JSXXmlLiteralExpressionImpl) {
      JSCodeStyleSettings.JSXAttributeValuePresentation value = JSCodeStyleSettings.getJSXAttributeValue(tag);

      if (value == JSXAttributeValuePresentation.TYPE_BASED) {
        XmlElementDescriptor descriptor = tag.getDescriptor();

        if (descriptor != null) {
          XmlAttributeDescriptor attributeDescriptor = descriptor.getAttributeDescriptor(attributeName, tag);
          if (attributeDescriptor instanceof JSXAttributeDescriptor) {
            return getTypeBasedJSXAttributeValuePresentation(attributeDescriptor);
          }
        }
      }

      return value;
    }
    return JSCodeStyleSettings.JSXAttributeValuePresentation.QUOTES;
  }

  public static @NotNull JSXAttributeValuePresentation getTypeBasedJSXAttributeValuePresentation(@NotNull XmlAttributeDescriptor descriptor) {
    JSType attributeType = getType(descriptor);

    // TypeScript types are substituted before the string check, so the check sees the substituted
    // form of the type.
    if (attributeType != null && attributeType.isTypeScript()) {
      attributeType = attributeType.substitute();
    }

    // String types and unions of strings get quotes, and every other type, for example a number or
    // a function, gets braces.
    return JSTypeUtils.isStringOrStringUnion(attributeType, true)
           ? JSXAttributeValuePresentation.QUOTES
           : JSXAttributeValuePresentation.BRACES;
  }
}
