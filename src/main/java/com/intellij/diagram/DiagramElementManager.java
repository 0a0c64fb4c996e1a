/*
 * Defines how a diagram provider turns its domain elements of type T into diagram nodes. It finds
 * elements in a data context, decides which objects may become nodes, and supplies titles,
 * tooltips, node items, and the names, types and icons of those items. Many builder-aware defaults
 * just delegate to older overloads, so an implementation can override either form. The static
 * helper asks the provider's element manager for a node's items, then filters, groups and sorts
 * them by the builder's current content settings.
 */
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SlowOperations;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramElementManager<T> extends DiagramProviderHolder<T> {
  /**
   * Plain style for item text and bold style for titles, both with no explicit colour.
   */
  @NotNull SimpleTextAttributes DEFAULT_TEXT_ATTR = new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, null);
  @NotNull SimpleTextAttributes DEFAULT_TITLE_ATTR = new SimpleTextAttributes(SimpleTextAttributes.STYLE_BOLD, null);

  @Nullable
  T findInDataContext(@NotNull DataContext context);

  @NotNull
  Collection<T> findElementsInDataContext(@NotNull DataContext context);

  /**
   * By default any object accepted as a node may also seed a new diagram.
   */
  default boolean canBeBuiltFrom(@Nullable Object e) {
    return isAcceptableAsNode(e);
  }

  /**
   * Informs whether an object from selection might be used to create a diagram or whether it can be used for adding to a diagram
   */
  boolean isAcceptableAsNode(@Nullable Object element);

  Object @NotNull [] getNodeItems(T nodeElement);

  /**
   * Returns node items that should be displayed in the builder
   */
  default Object @NotNull [] getNodeItems(T nodeElement, @NotNull DiagramBuilder builder) {
    // The builder is ignored unless this is overridden;
    // getNodeItemsAccordingToCurrentContentSettings calls this overload, so builder-specific items
    // belong here.
    return getNodeItems(nodeElement);
  }

  boolean canCollapse(T element);

  boolean isContainerFor(T container, T element);

  @Nullable
  @Nls
  String getElementTitle(T element);

  @Nullable
  @Nls
  default String getElementTitle(T element, @NotNull DiagramBuilder builder) {
    return getElementTitle(element);
  }

  @Nullable
  default SimpleColoredText getPresentableElementTitle(T element, @NotNull DiagramBuilder builder) {
    @Nls String presentableName = getElementTitle(element, builder);
    // Only AbstractDiagramElementManager subclasses choose the style through getTitleAttributes;
    // any other manager gets style 0, which is SimpleTextAttributes.STYLE_PLAIN.
    int textStyle = this instanceof AbstractDiagramElementManager ? ((AbstractDiagramElementManager)this).getTitleAttributes(element) :  0;
    // A null title gives a null result rather than empty text.
    return presentableName != null ? new SimpleColoredText(presentableName, new SimpleTextAttributes(textStyle, null)) : null;
  }

  default @Nullable Object getElementDocOwner(@Nullable Object element, @NotNull DiagramBuilder builder) {
    // Documentation is looked up on the element itself unless this is overridden.
    return element;
  }

  @Nullable
  @Nls
  String getNodeTooltip(T element);

  @Deprecated(forRemoval = true)
  @Nullable
  default SimpleColoredText getItemName(final @Nullable Object object, final @NotNull DiagramState presentation) {
    return null;
  }

  @Deprecated(forRemoval = true)
  default @Nullable SimpleColoredText getItemName(final @Nullable Object object, final @NotNull DiagramBuilder builder) {
    // Routes into the three-argument overload with no node element; that overload falls back by
    // default to the DiagramState form, which returns null.
    return getItemName(null, object, builder);
  }

  default @Nullable SimpleColoredText getItemName(final @Nullable T nodeElement, final @Nullable Object object, final @NotNull DiagramBuilder builder) {
    // Passes the builder's presentation state to the deprecated form, so implementations that
    // override only that form still supply names.
    return getItemName(object, builder.getPresentation());
  }

  @Deprecated
  @Nullable
  default SimpleColoredText getItemType(final @Nullable Object object) {
    return getItemType(null, object, null);
  }

  default @Nullable SimpleColoredText getItemType(@Nullable T nodeElement, @Nullable Object object, @Nullable DiagramBuilder builder) {
    return getItemType(object);
  }

  default @Nullable javax.swing.Icon getItemIcon(@Nullable T nodeElement, @Nullable Object object, @Nullable DiagramBuilder builder) {
    // Falls back to the deprecated form with an empty DiagramState, which returns null unless it
    // is overridden.
    return getItemIcon(object, DiagramState.empty(null));
  }

  default @Nullable SimpleColoredText getItemIconAsText(@Nullable T nodeElement, @Nullable Object object, @Nullable DiagramBuilder builder) {
    return null;
  }

  @Deprecated(forRemoval = true)
  @Nullable
  default javax.swing.Icon getItemIcon(final @Nullable Object object, final @NotNull DiagramState presentation) {
    return null;
  }

  default @Nullable PsiElement getItemDocOwner(@Nullable Object object, @NotNull DiagramBuilder builder) {
    // By default only PsiElement items have a doc owner; any other object, or null, gives null.
    return ObjectUtils.tryCast(object, PsiElement.class);
  }

  default @Nullable @Nls String getEditorTitle(T element, @NotNull Collection<T> additionalElements) {
    return null;
  }

  // Public API
  static Object @NotNull [] getNodeItemsAccordingToCurrentContentSettings(Object element, @NotNull DiagramBuilder builder) {
    //filtration
    DiagramProvider umlProvider = builder.getProvider();
    DiagramDataModel<?> model = builder.getDataModel();

    DiagramVisibilityManager visibilityManager = model.getVisibilityManager();
    // Items are kept only if their visibility level compares at or below this level under the
    // manager's comparator.
    VisibilityLevel maxVisibilityLevel = visibilityManager.getCurrentVisibilityLevel();
    Comparator<VisibilityLevel> comparator = visibilityManager.getComparator();

    // May be null, in which case each group keeps the order the element manager returned.
    DiagramItemOrdering ordering = model.getItemOrderingManager().getCurrentItemOrdering();

    DiagramNodeContentManager manager = model.getNodeContentManager();
    // If the provider declares no content categories at all, items pass through unfiltered and
    // unsorted in the else branch; otherwise only enabled categories are used, so with none
    // enabled the result is empty.
    DiagramCategory[] categories = manager.getContentCategories();
    DiagramCategory[] visibleCategories = manager.getEnabledCategories();
    // Items come from the builder-aware overload of the provider's element manager.
    Object[] nodeItems = umlProvider.getElementManager().getNodeItems(element, builder);

    List<Object> sortedNodeItems = new ArrayList<>();
    if (categories.length != 0) {
      // Each enabled category forms one group, in the order getEnabledCategories returns them; an
      // item in two enabled categories appears in both groups, and an item in none is dropped.
      for (DiagramCategory visibleCategory : visibleCategories) {
        // The visibility lookup runs inside allowSlowOperations, so SlowOperations permits it to
        // do slow work here.
        Condition<Object> filter = it -> manager.isInCategory(element, it, visibleCategory, builder) &&
                                         comparator.compare(SlowOperations.allowSlowOperations(() -> visibilityManager.getVisibilityLevel(it)), maxVisibilityLevel) <= 0;
        List<Object> elementsOfGroup = ContainerUtil.filter(nodeItems, filter);

        if (ordering != null) elementsOfGroup = ContainerUtil.sorted(elementsOfGroup, ordering.getItemComparator());

        // A null separator follows each non-empty group; for example, items x and y in category A
        // and z in B give [x, y, null, z, null].
        sortedNodeItems.addAll(elementsOfGroup);
        //separator
        if (!elementsOfGroup.isEmpty()) {
          //noinspection FindBugsSuppressWarnings
          sortedNodeItems.add(null);
        }
      }
      // Drops the trailing separator, so the example ends as [x, y, null, z]; empty groups add no
      // null, so two separators are never adjacent.
      if (!sortedNodeItems.isEmpty() && sortedNodeItems.get(sortedNodeItems.size() - 1) == null) {
        sortedNodeItems.remove(sortedNodeItems.size() - 1);
      }
    } else {
      sortedNodeItems.addAll(Arrays.asList(nodeItems));
    }

    // Callers must handle null separator entries in the returned array whenever categories exist.
    return ArrayUtil.toObjectArray(sortedNodeItems);
  }
}
