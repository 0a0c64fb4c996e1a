/*
 * Root tag of a JSP document in XML syntax, always named jsp:root in the JSP page namespace, with
 * no parent tag and no next sibling. Its namespace prefixes and namespace descriptors come from
 * one NamespaceData, built by calcNamespaceData and cached on the tag until the PSI modification
 * count changes. The prefix lookups, known namespaces and descriptor lookup all read that data
 * through initNameSpacePrefixMap or initNameSpaceMap. Child creation in the JSP namespace parses
 * JSP source text in a dummy holder, and other tags go through XmlUtil. The tag value and the
 * sub-tags are taken from the tag's direct PSI children.
 */
package com.intellij.psi.impl.source.jsp.jspXml;

import com.intellij.lang.jsp.JspWithOtherWorldIntegrationService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.DummyHolderFactory;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.impl.source.xml.XmlTagDelegate;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.impl.source.xml.XmlTagValueImpl;
import com.intellij.psi.jsp.BaseJspElementType;
import com.intellij.psi.tree.CustomParsingType;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.CharTable;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.impl.schema.XmlNSDescriptorImpl;
import com.intellij.xml.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JspXmlRootTagImpl extends XmlTagImpl implements JspXmlRootTag {
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.impl.source.jsp.jspXml.JspXmlRootTag");

  /**
   * Holds the two maps that are filled together in one pass, so they are cached and invalidated as
   * a unit; both are declared nullable and the accessors check for that.
   */
  private static final class NamespaceData {
    @Nullable private final BidirectionalMap<String, String> myNamespacePrefixMap;
    @Nullable private final Map<String, CachedValue<XmlNSDescriptor>> myNamespaceMap;

    NamespaceData(@Nullable Map<String, CachedValue<XmlNSDescriptor>> namespaceMap,
                  @Nullable BidirectionalMap<String, String> namespacePrefixMap) {
      myNamespaceMap = namespaceMap;
      myNamespacePrefixMap = namespacePrefixMap;
    }
  }

  /**
   * getNSDescriptor reports a cached descriptor identical to this instance as null.
   */
  public static final XmlNSDescriptorImpl EMPTY_DESCRIPTOR = new XmlNSDescriptorImpl();

  @NonNls private static final String JSP_TAG_PREFIX = "jsp";
  @NonNls private static final String JSP_ROOT_TAG = "jsp:root";
  @NonNls private static final String JSP_ROOT_TAG_LOCAL = "root";

  public JspXmlRootTagImpl() {
    super(BaseJspElementType.JSP_ROOT_TAG);
  }

  @NotNull
  public XmlTagValue getValue() {
    // Keeps the direct children that are XmlTagChild, in document order; other child nodes are
    // skipped.
    List<XmlTagChild> tagChildren = new ArrayList<>();

    for(PsiElement psiChild: getChildren()) {
      if (psiChild instanceof XmlTagChild) {
        tagChildren.add((XmlTagChild)psiChild);
      }
    }

    // An empty list maps to the shared empty array instead of a new zero-length one.
    XmlTagChild[] bodyElements = tagChildren.isEmpty() ? XmlTagChild.EMPTY_ARRAY : tagChildren.toArray(XmlTagChild.EMPTY_ARRAY);
    return new XmlTagValueImpl(bodyElements, this);
  }

  /**
   * As the document root it has no enclosing tag, so walks up through parent tags stop here.
   */
  public XmlTag getParentTag() { return null; }

  public XmlTagChild getNextSiblingInTag() { return null; }

  public String toString() { return "JspXmlRootTag"; }

  public boolean hasNamespaceDeclarations() { return true; }

  public XmlTag createChildTag(@NonNls String localName,
                               String namespace,
                               String bodyText,
                               boolean enforceNamespacesDeep) {

    // The namespace must be non-null, since equals is called on it; only the JSP page namespace
    // gets the special handling below.
    if (namespace.equals("http://java.sun.com/JSP/Page")) {
      final CharTable charTable = SharedImplUtil.findCharTableByTree(this);
      // The new element is parsed into a fresh dummy holder that shares this tree's char table, so
      // it stays detached from this file until a caller inserts it.
      final FileElement holder = DummyHolderFactory.createHolder(getManager(), null, charTable).getTreeElement();
      final String statementText;
      final CustomParsingType type;

      // For example, local name directive.include gives kind include and text <%@ include %>; a
      // directive takes no body, and the assertion reports one that is non-empty.
      if (localName.startsWith("directive.")) {
        LOG.assertTrue(bodyText == null || bodyText.isEmpty());
        final String kind = localName.substring("directive.".length());
        statementText = "<%@ " + kind + " %>";
        type = BaseJspElementType.JSP_DIRECTIVE;
      }
      else if (localName.equals("scriptlet")) {
        // A null body becomes empty text, so a scriptlet with body x is written as <% x %>; the
        // declaration and expression branches follow the same pattern.
        statementText = "<% " + (bodyText != null ? bodyText : "") + " %>";
        type = BaseJspElementType.JSP_SCRIPTLET;
      }
      else if (localName.equals("declaration")) {
        statementText = "<%! " + (bodyText != null ? bodyText : "") + " %>";
        type = BaseJspElementType.JSP_DECLARATION;
      }
      else if (localName.equals("expression")) {
        statementText = "<%= " + (bodyText != null ? bodyText : "") + " %>";
        type = BaseJspElementType.JSP_EXPRESSION;
      } else {
        // Any other local name in the JSP namespace falls back to generic XML tag creation.
        return XmlUtil.createChildTag(this, localName, namespace, bodyText, enforceNamespacesDeep);
      }

      // The element type parses the source into a node, which is added to the holder; the holder's
      // first child is then returned cast to XmlTag.
      final TreeElement chameleon = (TreeElement)type.parse(statementText, charTable);
      holder.rawAddChildren(chameleon);
      return (XmlTag)holder.getFirstChildNode();
    }

    return XmlUtil.createChildTag(this, localName, namespace, bodyText, enforceNamespacesDeep);
  }

  @Nullable
  private Map<String, CachedValue<XmlNSDescriptor>> initNameSpaceMap() {
    NamespaceData data = initTaglibs();
    return data == null ? null : data.myNamespaceMap;
  }

  @Nullable
  private BidirectionalMap<String, String> initNameSpacePrefixMap() {
    NamespaceData data = initTaglibs();
    return data == null ? null : data.myNamespacePrefixMap;
  }

  /**
   * The data is cached per tag and invalidated by any PSI modification, so both accessors share
   * one computation until the next change.
   */
  private NamespaceData initTaglibs() {
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result
      .create(calcNamespaceData(), PsiModificationTracker.MODIFICATION_COUNT));
  }

  private NamespaceData calcNamespaceData() {
    // Guards against re-entry for this tag: if computing the namespaces leads back here,
    // doPreventingRecursion returns null instead of recursing, which is why the accessors accept
    // null data.
    return RecursionManager.doPreventingRecursion(this, true, () -> {
      final Map<String, CachedValue<XmlNSDescriptor>> namespaceMap = new HashMap<>();
      final BidirectionalMap<String, String> namespacePrefixMap = new BidirectionalMap<>();
      NamespaceData result = new NamespaceData(namespaceMap, namespacePrefixMap);
      try {
        // The jsp prefix is put before the service adds its own entries, so it is still in the map
        // if the service throws partway.
        namespacePrefixMap.put(JSP_TAG_PREFIX, "http://java.sun.com/JSP/Page");
        JspWithOtherWorldIntegrationService.getInstance().fillInNamespaces(this, namespacePrefixMap, namespaceMap);
      }
      catch (IndexNotReadyException ignored) {

      }
      return result;
    });
  }

  @NotNull
  public String getNamespaceByPrefix(String prefix) {
    BidirectionalMap<String, String> map = initNameSpacePrefixMap();
    // With no data, or with an unknown prefix, this returns an empty string instead of null;
    // prefix jsp gives the JSP page namespace.
    if (map == null) return "";
    String ns = map.get(prefix);
    return ns != null ? ns : "";
  }

  public String[] knownNamespaces() {
    BidirectionalMap<String, String> map = initNameSpacePrefixMap();
    // Without data only the JSP page namespace is reported; with data, every namespace value in
    // the prefix map is reported.
    return map != null ? ArrayUtilRt.toStringArray(map.values()) : new String[] {"http://java.sun.com/JSP/Page"};
  }

  /**
   * The argument is looked up as a namespace value, and the first prefix mapped to it is returned;
   * null when there is no data or no prefix.
   */
  public String getPrefixByNamespace(String prefix) {
    BidirectionalMap<String, String> map = initNameSpacePrefixMap();
    if (map == null) return null;
    List<String> keysByValue = map.getKeysByValue(prefix);
    return keysByValue == null || keysByValue.isEmpty() ? null:keysByValue.get(0);
  }

  public XmlNSDescriptor getNSDescriptor(String namespace, boolean strict) {
    final Map<String, CachedValue<XmlNSDescriptor>> namespaceMap = initNameSpaceMap();

    // Namespaces in the cached map are answered here; all others go to the default descriptors of
    // the enclosing XmlDocument, or get null when the parent is not a document.
    if (namespaceMap != null && namespaceMap.containsKey(namespace)) {
      // During dumb mode the cached descriptor is not evaluated and null is returned.
      if (DumbService.getInstance(getProject()).isDumb()) {
        return null;
      }
      XmlNSDescriptor value = namespaceMap.get(namespace).getValue();
      return value == EMPTY_DESCRIPTOR ? null : value;
    }
    PsiElement parentElement = getParent();
    if (parentElement instanceof XmlDocument) return ((XmlDocument)parentElement).getDefaultNSDescriptor(namespace,strict);
    else return null;
  }

  /**
   * The element descriptor comes from the JSP actions library of the containing file; it is null
   * when no library is found.
   */
  public XmlElementDescriptor getDescriptor() {
    XmlNSDescriptor actionsLibrary = JspWithOtherWorldIntegrationService.getInstance().
      getJspManagerInstance(getProject()).getActionsLibrary(getContainingFile());
    return actionsLibrary == null ? null : actionsLibrary.getElementDescriptor(this);
  }

  @NotNull
  public Map<String, String> getLocalNamespaceDeclarations() {
    // The cached prefix map itself is returned, not a copy, so callers must not modify it.
    BidirectionalMap<String, String> map = initNameSpacePrefixMap();
    if (map == null) {
      //noinspection ConstantConditions
      return null;
    }
    return map;
  }

  @NotNull
  public String getName() {
    return JSP_ROOT_TAG;
  }

  @NotNull
  public String getLocalName() {
    return JSP_ROOT_TAG_LOCAL;
  }

  @NotNull
  public String getNamespace() {
    return "http://java.sun.com/JSP/Page";
  }

  @NotNull
  protected XmlTagDelegate createDelegate() {
    return new JspXmlRootTagDelegate();
  }

  /**
   * Delegate that collects sub-tags from the direct children only and inserts body children with a
   * generic transaction.
   */
  private class JspXmlRootTagDelegate extends XmlTagImpl.XmlTagImplDelegate {
    private JspXmlRootTagDelegate() {
      super(JspXmlRootTagImpl.this);
    }

    @NotNull
    protected XmlTag[] calcSubTags(final boolean offsetNeeded) {
      final List <XmlTag> result = new ArrayList<>();
      // Only direct XmlTag children count; tags nested deeper under other children are not
      // collected.
      for (final PsiElement t : JspXmlRootTagImpl.this.getChildren()) {
        if( t instanceof XmlTag){
          result.add((XmlTag)t);
        }
      }
      @NotNull XmlTag[] tags = result.toArray(XmlTag.EMPTY);
    return tags; }

    @NotNull
    protected InsertTransaction  createBodyInsertTransaction(@NotNull final TreeElement child) {
      return new GenericInsertTransaction(this, child, null, false);
    }
  }
}
