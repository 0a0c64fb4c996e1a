// Stand-in for the host platform's OrderEntryNavigatable: goes to a module's dependency in the project structure settings; the stand-in has no such dialog and records the last request.
package com.intellij.openapi.module;

import com.intellij.openapi.roots.OrderEntry;
import com.intellij.pom.Navigatable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderEntryNavigatable implements Navigatable {
  private final Module myModule;
  private final OrderEntry myOrderEntry;

  public OrderEntryNavigatable(@NotNull Module module, @Nullable OrderEntry orderEntry) {
    myModule = module;
    myOrderEntry = orderEntry;
  }

  public @NotNull Module getModule() {
    return myModule;
  }

  public @Nullable OrderEntry getOrderEntry() {
    return myOrderEntry;
  }

  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return !myModule.isDisposed();
  }

  @Override
  public boolean canNavigateToSource() {
    return false;
  }
}
