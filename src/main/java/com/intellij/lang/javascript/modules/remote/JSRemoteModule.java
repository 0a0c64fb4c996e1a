/*
 * Immutable description of one downloaded remote module: its URL, entry file, root directory and
 * dependency strings. Factories return null rather than build a module whose files are invalid,
 * and conversion to and from the registry's stored state turns files into paths and back. Validity
 * is checked again at use time because the files can be deleted later.
 */
package com.intellij.lang.javascript.modules.remote;

import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRemoteModule {
  private final @NotNull String myUrl;
  private final @NotNull VirtualFile myEntry;
  private final @NotNull VirtualFile myRoot;
  private final @NotNull Set<String> myDependencies;

  /**
   * Returns null when the stored state is invalid or when either saved path no longer finds a
   * valid file, so stale registry entries are dropped rather than rebuilt.
   */
  public static @Nullable JSRemoteModule fromModuleState(@NotNull JSRemoteModulesRegistry.JSRemoteModuleState moduleState) {
    if (!moduleState.isValid()) {
      return null;
    }

    VirtualFile entry = JSUrlImportsUtil.findFileByPath(moduleState.myEntry);
    if (entry == null || !entry.isValid()) {
      return null;
    }

    VirtualFile root = JSUrlImportsUtil.findFileByPath(moduleState.myRoot);
    if (root == null || !root.isValid()) {
      return null;
    }

    // Passed as is; create copies it through the constructor.
    Set<String> dependencies = moduleState.myDependencies;

    return JSRemoteModule.create(moduleState.myUrl, entry, root, dependencies);
  }

  /**
   * Stores file paths rather than files and a new mutable HashSet of dependencies, leaving the
   * module's own immutable set untouched.
   */
  public static @Nullable JSRemoteModulesRegistry.JSRemoteModuleState toModuleState(@NotNull JSRemoteModule module) {
    if (!module.isValid()) {
      return null;
    }

    return new JSRemoteModulesRegistry.JSRemoteModuleState(
      module.getUrl(),
      module.getEntry().getPath(),
      module.getRoot().getPath(),
      new HashSet<>(module.getDependencies())
    );
  }

  public static @Nullable JSRemoteModule create(
    @NotNull String url,
    @NotNull VirtualFile entry,
    @NotNull VirtualFile root,
    @NotNull Set<String> dependencies
  ) {
    // Files already deleted make creation fail with null rather than an exception.
    if (!entry.isValid() || !root.isValid()) return null;

    return new JSRemoteModule(url, entry, root, dependencies);
  }

  private JSRemoteModule(
    @NotNull String url,
    @NotNull VirtualFile entry,
    @NotNull VirtualFile root,
    @NotNull Set<String> dependencies
  ) {
    myUrl = url;
    myEntry = entry;
    myRoot = root;
    // Set.copyOf makes the set immutable and throws NullPointerException if any dependency is
    // null, so getDependencies can hand it out directly.
    myDependencies = Set.copyOf(dependencies);
  }

  @NotNull
  @NlsSafe
  public String getUrl() {
    return myUrl;
  }

  public @NotNull VirtualFile getEntry() {
    return myEntry;
  }
  public @NotNull VirtualFile getRoot() {
    return myRoot;
  }
  public @NotNull Set<String> getDependencies() {
    return myDependencies;
  }

  /**
   * Can turn false after construction when the entry or root is deleted, so holders must check it
   * before use.
   */
  public boolean isValid() {
    return myEntry.isValid() && myRoot.isValid();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JSRemoteModule module = (JSRemoteModule)o;
    // Two modules are equal only if the URL, both files and the dependency sets all match.
    return Objects.equals(myUrl, module.myUrl)
           && Objects.equals(myEntry, module.myEntry)
           && Objects.equals(myRoot, module.myRoot)
           && Objects.equals(myDependencies, module.myDependencies);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myUrl, myEntry, myRoot, myDependencies);
  }

  @Override
  public String toString() {
    return "JSRemoteModule{" +
           "myUrl='" + myUrl + '\'' +
           ", myEntry=" + myEntry +
           ", myRoot=" + myRoot +
           ", myDependencies=" + myDependencies +
           '}';
  }
}
