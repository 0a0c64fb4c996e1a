/*
 * Base for gutter icons on JavaScript named elements. A click maps the icon's anchor back to the
 * element, asks the subclass for navigation targets, and shows them sorted in a popup.
 * getPlaceForLineMarker picks the leaf a marker is attached to. getElementFromLineMarker reverses
 * that choice and accepts an element only if getPlaceForLineMarker returns the same place for it.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamedExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClassFactory;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.search.JSGotoTargetRendererProvider;
import com.intellij.lang.javascript.validation.JSAnnotatingVisitor;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Query;
import com.intellij.xml.util.XmlTagUtil;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSBasicGutterIconNavigationHandler<T extends JSPsiNamedElementBase> implements GutterIconNavigationHandler<PsiElement> {
  @Override
  public void navigate(MouseEvent e, PsiElement place) {
    // Assertion mode is requested, so the contract guarantees a non-null element here.
    @SuppressWarnings("unchecked")
    T elt = (T)getElementFromLineMarker(place, true);
    final Query<T> elementQuery = search(elt);
    // A null query means this element has nothing to navigate to, so the click is ignored.
    if (elementQuery == null) return;
    Collection<T> navElements = elementQuery.findAll();
    doNavigate(navElements, getTitle(elt, navElements.size()), e);
  }

  @NlsContexts.PopupTitle
  protected abstract String getTitle(T elt, int size);

  public abstract @Nullable Query<T> search(T elt);

  /**
   * Targets are sorted with the same renderer's comparator that the popup uses to draw them, so
   * their order matches how they are shown.
   */
  public static void doNavigate(Collection<? extends JSPsiNamedElementBase> elements, @NlsContexts.PopupTitle String title, final MouseEvent e) {
    final JSGotoTargetRendererProvider.JSClassListCellRenderer renderer = new JSGotoTargetRendererProvider.JSClassListCellRenderer();
    elements = sort(elements, renderer);
    PsiElementListNavigator
      .openTargets(e, elements.toArray(new JSPsiNamedElementBase[0]), title, null, renderer);
  }

  /**
   * Picks, in order, the element's name identifier, the first leaf of its computed property name,
   * or its deepest first leaf.
   */
  public static @NotNull PsiElement getPlaceForLineMarker(final @NotNull PsiElement element) {
    if (element instanceof PsiNameIdentifierOwner) {
      PsiElement nameIdentifier = JSAnnotatingVisitor.getPlaceForNamedElementProblem((PsiNameIdentifierOwner)element);
      // When the problem place is the element itself there is no separate identifier, so the next
      // options are tried.
      if (nameIdentifier != element) {
        return nameIdentifier;
      }
    }
    if (element instanceof JSComputedPropertyNameOwner) {
      ES6ComputedName name = ((JSComputedPropertyNameOwner)element).getComputedPropertyName();
      if (name != null) {
        PsiElement result = name;
        // Descends through first children until it reaches a leaf, or null if the chain ends
        // first.
        while (result != null && !(result instanceof LeafPsiElement)) {
          result = result.getFirstChild();
        }
        if (result != null) {
          return result;
        }
      }
    }

    // fall back to the deepest first leaf of the element
    PsiElement result = element;
    PsiElement first = element;
    // Stops when there is no first child, so result holds the last non-null node, a leaf or the
    // element itself.
    while ((first != null)) {
      result = first;
      first = first.getFirstChild();
    }
    return result;
  }

  @Contract("_, true -> !null")
  public static @Nullable JSPsiElementBase getElementFromLineMarker(@NotNull PsiElement place, boolean assertion) {
    // In XML, only the start-tag name of a top-level tag in a file that isFlexMxmFile accepts maps
    // to the class backed by that tag.
    if (place.getLanguage().isKindOf(XMLLanguage.INSTANCE)) {
      PsiElement parent = place.getParent();
      if (parent instanceof XmlTag &&
          XmlTagUtil.getStartTagNameElement((XmlTag)parent) == place &&
          parent.getParent() instanceof XmlDocument &&
          parent.getContainingFile() != null &&
          JavaScriptSupportLoader.isFlexMxmFile(parent.getContainingFile())) {
        return XmlBackedJSClassFactory.getInstance().getXmlBackedClass((XmlTag)parent);
      }
    }

    JSNamedElement _elt = JSPsiImplUtils.findElementFromNameIdentifier(place);
    // When the place is not a name identifier, the nearest enclosing JSPsiElementBase is used,
    // which may be the place itself.
    JSPsiElementBase elt =
      (_elt instanceof JSPsiElementBase) ? (JSPsiElementBase)_elt : PsiTreeUtil.getParentOfType(place, JSPsiElementBase.class, false);

    // For an element outside any class whose initializer is a named expression, the marker belongs
    // to that expression.
    if (JSUtils.getMemberContainingClass(elt) == null && elt instanceof JSInitializerOwner) {
      final JSExpression initializer = ((JSInitializerOwner)elt).getInitializer();
      if (initializer instanceof JSNamedExpression) {
        elt = (JSPsiElementBase)initializer;
      }
    }

    if (assertion) {
      // When assertions are disabled, elt is returned without the check.
      assert elt != null && getPlaceForLineMarker(elt) == place : "named element wasn't found for " + elt;
      return elt;
    }
    else {
      // Outside assertion mode, a mismatch between the element's marker place and the given place
      // yields null.
      return elt != null && getPlaceForLineMarker(elt) == place ? elt : null;
    }
  }

  public static List<? extends JSPsiNamedElementBase> sort(Collection<? extends JSPsiNamedElementBase> elements,
                                                           final PsiElementListCellRenderer<? super JSPsiNamedElementBase> renderer) {
    // Sorts a copy, so the caller's collection is left unchanged.
    List<? extends JSPsiNamedElementBase> result = new ArrayList<>(elements);
    result.sort(renderer.getComparator());
    return result;
  }
}
