/*
 * Builds constant graph DataProvider objects from a single value. Each create overload returns an
 * anonymous MyProvider that overrides only the accessor matching its argument type and returns the
 * captured value whatever data holder it is asked about. Every other accessor keeps the MyProvider
 * default, so create(5).getDouble(x) gives 0.0, not 5.0.
 */
package com.intellij.diagram;

import com.intellij.openapi.graph.base.DataProvider;

import org.jetbrains.annotations.Nullable;

@Deprecated(forRemoval = true)
public final class DataProviderFactory {
  private DataProviderFactory() {
  }

  public static DataProvider create(final Object object) {
    return new MyProvider() {
      @Override
      public Object get(Object dataHolder) {
        // The data holder is ignored: the same object comes back for every holder.
        return object;
      }
    };
  }

  public static DataProvider create(final int i) {
    return new MyProvider() {
      @Override
      public int getInt(Object dataHolder) {
        return i;
      }
    };
  }

  public static DataProvider create(final double d) {
    return new MyProvider() {
      @Override
      public double getDouble(Object dataHolder) {
        return d;
      }
    };
  }

  public static DataProvider create(final boolean b) {
    return new MyProvider() {
      @Override
      public boolean getBool(Object dataHolder) {
        return b;
      }
    };
  }

  /**
   * Defaults returned by accessors a create overload does not override: null, 0, 0.0 and false.
   */
  abstract static class MyProvider implements DataProvider {
    @Override
    public @Nullable Object get(Object dataHolder) {
      return null;
    }

    public int getInt(Object dataHolder) {
      return 0;
    }

    public double getDouble(Object dataHolder) {
      return 0;
    }

    public boolean getBool(Object dataHolder) {
      return false;
    }
  }
}
