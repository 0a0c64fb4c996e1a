/*
 * Identifies a module-diagram node: either a module, or a library together with the module whose
 * dependencies listed it. A library item equals any other item of the same library, whatever
 * module it came from, so one library gives one node. Names, icons and navigation follow the
 * item's kind.
 */
package com.intellij.uml.java.project;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.OrderEntryNavigatable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.pom.Navigatable;
import com.intellij.util.PlatformIcons;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of the module diagram: a module, or a library (with the module it was found in, if any).
 */
public final class ModuleItem {
  private final @Nullable Module myModule;
  private final @Nullable Library myLibrary;
  private final @NotNull Project myProject;

  public ModuleItem(@NotNull Module module) {
    this(module, null, module.getProject());
  }

  public ModuleItem(@NotNull Library library, @NotNull Project project) {
    this(null, library, project);
  }

  public ModuleItem(@Nullable Module module, @Nullable Library library, @NotNull Project project) {
    myModule = module;
    myLibrary = library;
    myProject = project;
  }

  public boolean isModule() {
    // An item with both fields null is neither a module nor a library.
    return myLibrary == null && myModule != null;
  }

  public boolean isLibrary() {
    return myLibrary != null;
  }

  /**
   * The module, or for a library the module it was found in (may be null).
   */
  public @Nullable Module getModule() {
    return myModule;
  }

  public @Nullable Library getLibrary() {
    return myLibrary;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public boolean isDisposed() {
    // The item counts as disposed once its module or its project is. A library item without a
    // module depends only on the project.
    return myModule != null && myModule.isDisposed() || myProject.isDisposed();
  }

  public @NotNull String getName() {
    if (myLibrary != null) return myLibrary.getPresentableName();
    return myModule == null ? "" : myModule.getName();
  }

  public @NotNull String getPresentableName() {
    return getName();
  }

  public @NotNull Icon getIcon() {
    return isLibrary() ? PlatformIcons.LIBRARY_ICON : AllIcons.Nodes.Module;
  }

  /**
   * Goes to the module in the project structure, or to the library's entry in the module it was found in.
   */
  public @Nullable Navigatable getNavigatable() {
    if (myModule == null) return null;
    // A module alone navigates to the module itself, with no order entry.
    if (myLibrary == null) return new OrderEntryNavigatable(myModule, null);
    for (OrderEntry entry : ModuleRootManager.getInstance(myModule).getOrderEntries()) {
      // Looks for the entry holding this very library instance. If the module no longer lists it,
      // the result is null.
      if (entry instanceof LibraryOrderEntry && ((LibraryOrderEntry)entry).getLibrary() == myLibrary) {
        return new OrderEntryNavigatable(myModule, entry);
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ModuleItem item)) return false;
    // Libraries compare by library identity and ignore the module, so a library reached through
    // modules A and B is one item. Modules compare by module identity and never equal a library
    // item.
    return isLibrary() ? myLibrary == item.myLibrary : !item.isLibrary() && myModule == item.myModule;
  }

  @Override
  public int hashCode() {
    // Hashes only the field that equals compares, keeping the two consistent.
    return isLibrary() ? Objects.hashCode(myLibrary) : Objects.hashCode(myModule);
  }

  @Override
  public String toString() {
    return getName();
  }
}
