/*
 * Describes an immutable, named toggle for diagram content, with an icon and flags for whether it
 * is enabled by default and whether toggling it refreshes the data model, re-lays out or fits
 * content. Each shorter constructor fills in the remaining flags and delegates to the six-argument
 * one, while the String-taking one sets the fields directly. Identity, hashing and ordering all
 * use only the name text, read from the supplier on each call.
 */
package com.intellij.diagram;

import com.intellij.util.PlatformIcons;

import java.util.function.Supplier;

import javax.swing.Icon;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public final class DiagramCategory implements Comparable<DiagramCategory> {
  /**
   * Shared zero-length array for use wherever an empty category array is needed.
   */
  public static final DiagramCategory @NotNull [] EMPTY_ARRAY = new DiagramCategory[0];
  /**
   * Evaluated on every getName call rather than once, so equality, hashing and ordering follow
   * whatever text it returns at that moment.
   */
  private final @NotNull Supplier<@Nls String> myName;
  private final @NotNull Icon myIcon;
  private final boolean myDoRefreshLayout;
  private final boolean myIsEnabledByDefault;
  private final boolean myDoRefreshDataModel;
  private final boolean myDoFitContent;

  public DiagramCategory(@NotNull Supplier<@Nls String> name, @Nullable Icon icon) {
    // Defaults: not enabled by default, no data model refresh, layout refresh on, no fit content.
    this(name, icon, false, false, true, false);
  }

  public DiagramCategory(@NotNull Supplier<@Nls String> name, @Nullable Icon icon, boolean enabledByDefault) {
    this(name, icon, enabledByDefault, false, true, false);
  }

  public DiagramCategory(@NotNull Supplier<@Nls String> name, @Nullable Icon icon, boolean enabledByDefault, boolean refreshDataModel) {
    this(name, icon, enabledByDefault, refreshDataModel, true, false);
  }

  public DiagramCategory(@NotNull Supplier<@Nls String> name,
                         @Nullable Icon icon,
                         boolean enabledByDefault,
                         boolean refreshDataModel,
                         boolean refreshLayout) {
    this(name, icon, enabledByDefault, refreshDataModel, refreshLayout, false);
  }

  /**
   * @param refreshLayout whether layout refresh is required after toggling the category
   * @param doFitContent whether fit content action is required after layout
   */
  public DiagramCategory(@NotNull Supplier<@Nls String> name,
                         @Nullable Icon icon,
                         boolean enabledByDefault,
                         boolean refreshDataModel,
                         boolean refreshLayout,
                         boolean doFitContent) {
    myName = name;
    // A null icon is replaced by the platform error-introduction icon, so getIcon never returns
    // null.
    myIcon = icon == null ? PlatformIcons.ERROR_INTRODUCTION_ICON : icon;
    myDoRefreshLayout = refreshLayout;
    myIsEnabledByDefault = enabledByDefault;
    myDoRefreshDataModel = refreshDataModel;
    myDoFitContent = doFitContent;
  }

  /**
   * @param refreshDataModel whether data model refresh is required after toggling the category
   * @deprecated see {@link DiagramCategory#DiagramCategory(Supplier, Icon, boolean, boolean, boolean, boolean)}
   */
  @Deprecated(forRemoval = true)
  public DiagramCategory(@NotNull @Nls String name, @Nullable Icon icon, boolean enabledByDefault, boolean refreshDataModel) {
    // Wraps the fixed name in a supplier; unlike the delegating constructors, layout refresh is
    // always on and fit content always off here.
    myName = () -> name;
    myIcon = icon == null ? PlatformIcons.ERROR_INTRODUCTION_ICON : icon;
    myDoRefreshLayout = true;
    myIsEnabledByDefault = enabledByDefault;
    myDoRefreshDataModel = refreshDataModel;
    myDoFitContent = false;
  }

  public @NotNull @Nls String getName() {
    return myName.get();
  }

  public @NotNull Icon getIcon() {
    return myIcon;
  }

  public boolean isRefreshLayout() {
    return myDoRefreshLayout;
  }

  public boolean isEnabledByDefault() {
    return myIsEnabledByDefault;
  }

  public boolean isRefreshDataModel() {
    return myDoRefreshDataModel;
  }

  public boolean isFitContent() {
    return myDoFitContent;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final DiagramCategory category = (DiagramCategory)o;
    // Only the name is compared, so two categories with the same name but different icons or flags
    // are equal.
    if (!getName().equals(category.getName())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return getName().hashCode();
  }

  @Override
  public String toString() {
    return "DiagramCategory{" +
           "myName='" + getName() + '\'' +
           ", myIcon=" + myIcon +
           ", myDoRefreshLayout=" + myDoRefreshLayout +
           ", myIsEnabledByDefault=" + myIsEnabledByDefault +
           ", myDoRefreshDataModel=" + myDoRefreshDataModel +
           ", myDoFitContent=" + myDoFitContent +
           '}';
  }

  @Override
  public int compareTo(final @NotNull DiagramCategory o) {
    // Case-sensitive lexicographic order of names, e.g. "Fields" sorts before "Methods", and
    // "Zeta" before "alpha" because uppercase letters have lower char values.
    return getName().compareTo(o.getName());
  }
}
