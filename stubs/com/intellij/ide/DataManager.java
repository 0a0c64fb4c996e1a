// Stand-in for the host platform's DataManager: the data context of a Swing component, read from the DataProviders up its parents.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public class DataManager {
  private static final DataManager ourInstance = new DataManager();
  private static final String DATA_PROVIDER = "DataManager.dataProvider";

  /** The provider answers for the component in its data context. */
  public static void registerDataProvider(@NotNull javax.swing.JComponent component, @NotNull DataProvider provider) {
    component.putClientProperty(DATA_PROVIDER, provider);
  }

  /** Drops the provider registered for the component. */
  public static void removeDataProvider(@NotNull javax.swing.JComponent component) {
    component.putClientProperty(DATA_PROVIDER, null);
  }

  public static @NotNull DataManager getInstance() {
    return ourInstance;
  }


  /** The data context of the component; the point inside it changes nothing here. */
  public @NotNull DataContext getDataContext(@NotNull Component component, int x, int y) {
    return getDataContext(component);
  }
  public @NotNull DataContext getDataContext(@Nullable Component component) {
    return new DataContext() {
      @Override
      public @Nullable Object getData(@NotNull String dataId) {
        for (Component c = component; c != null; c = c.getParent()) {
          if (c instanceof javax.swing.JComponent && ((javax.swing.JComponent)c).getClientProperty(DATA_PROVIDER) instanceof DataProvider provider) {
            Object data = provider.getData(dataId);
            if (data != null) return data;
          }
          if (c instanceof DataProvider) {
            Object data = ((DataProvider)c).getData(dataId);
            if (data != null) return data;
          }
        }
        return null;
      }
    };
  }

  /** The data context of the component that has the keyboard focus. */
  public @NotNull org.jetbrains.concurrency.Promise<DataContext> getDataContextFromFocusAsync() {
    return org.jetbrains.concurrency.Promises.resolvedPromise(
      getDataContext(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));
  }

  /** A value kept in a data context that holds user data, else null. */
  public <T> @Nullable T loadFromDataContext(@NotNull DataContext dataContext, @NotNull com.intellij.openapi.util.Key<T> dataKey) {
    return dataContext instanceof com.intellij.openapi.util.UserDataHolder holder ? holder.getUserData(dataKey) : null;
  }

}
