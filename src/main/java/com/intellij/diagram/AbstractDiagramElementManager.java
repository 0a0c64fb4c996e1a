/*
 * Supplies neutral default behaviour for a diagram element manager, so subclasses override only
 * what their element type supports. It stores the diagram provider handed over through
 * setUmlProvider and exposes it through getProvider. Lookups and queries answer with nothing:
 * empty collections and arrays, false for collapsing and containment, and a null item type. Icons
 * come from the element when it is Iconable, and the editor title reuses the element's own title.
 */
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Iconable;
import com.intellij.ui.SimpleColoredText;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PlatformIcons;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  /**
   * Zero-length, so one shared instance can be returned from every getNodeItems call without
   * allocating.
   */
  public static final Object @NotNull [] EMPTY_ARRAY = ArrayUtilRt.EMPTY_OBJECT_ARRAY;
  /**
   * Volatile so a provider set on one thread is visible to readers on others; it stays null until
   * setUmlProvider runs.
   */
  protected volatile @Nullable DiagramProvider<T> myProvider;

  @Override
  public void setUmlProvider(@NotNull DiagramProvider<T> provider) {
    myProvider = provider;
  }

  public @Nullable DiagramProvider<T> getProvider() {
    return myProvider;
  }

  @Override
  public @Nullable Icon getItemIcon(@Nullable Object element, @NotNull DiagramState presentation) {
    // Flags value 0 asks the element for its icon with no extra decoration flags.
    if (element instanceof Iconable) return ((Iconable)element).getIcon(0);
    // Anything not Iconable, null included, gets the error icon rather than no icon.
    return PlatformIcons.ERROR_INTRODUCTION_ICON;
  }

  @Override
  public @NotNull Collection<T> findElementsInDataContext(@NotNull DataContext context) {
    return Collections.emptyList();
  }

  @Override
  public Object @NotNull [] getNodeItems(T parent) {
    return EMPTY_ARRAY;
  }

  public int getTitleAttributes(T element) {
    return 0;
  }

  @Override
  public boolean canCollapse(T element) {
    return false;
  }

  @Override
  public boolean isContainerFor(T container, T element) {
    return false;
  }

  @Override
  public @Nullable SimpleColoredText getItemType(@Nullable Object element) {
    return null;
  }

  @Override
  public @Nls @Nullable String getEditorTitle(T element, @NotNull Collection<T> additionalElements) {
    // additionalElements plays no part in the result; the title comes from the single element
    // alone.
    return getElementTitle(element);
  }
}
