// Stand-in for the Services view's ServiceViewActionUtils: the selected services an action works on (the data context's
// selected items).
package com.intellij.execution.services;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ServiceViewActionUtils {
  @SuppressWarnings("rawtypes")
  public static final DataKey<Set<ServiceViewContributor>> CONTRIBUTORS_KEY = DataKey.create("serviceViewContributors");

  private ServiceViewActionUtils() {
  }

  /** The single selected item when it is of the given class. */
  public static <T> @Nullable T getTarget(@NotNull AnActionEvent e, @NotNull Class<T> clazz) {
    Object[] items = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS);
    return items != null && items.length == 1 && clazz.isInstance(items[0]) ? clazz.cast(items[0]) : null;
  }

  /** The selected items, when all of them are of the given class; otherwise none. */
  public static <T> @NotNull List<T> getTargets(@NotNull AnActionEvent e, @NotNull Class<T> clazz) {
    Object[] items = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS);
    List<T> result = new ArrayList<>();
    if (items == null) return result;
    for (Object item : items) {
      if (!clazz.isInstance(item)) return new ArrayList<>();
      result.add(clazz.cast(item));
    }
    return result;
  }
}
