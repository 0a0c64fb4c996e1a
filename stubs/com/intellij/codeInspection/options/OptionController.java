// Stand-in for the host platform's OptionController: reads and writes an inspection's options by their bind ids.
package com.intellij.codeInspection.options;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

public interface OptionController {
  @Nullable Object getOption(@NotNull String bindId);

  void setOption(@NotNull String bindId, Object value);

  /** This controller, but the option bindId is read with getter and written with setter. */
  default <T> @NotNull OptionController onValue(@NotNull String bindId, @NotNull Supplier<@NotNull T> getter, @NotNull Consumer<@NotNull T> setter) {
    OptionController base = this;
    return new OptionController() {
      @Override
      public @Nullable Object getOption(@NotNull String id) {
        return id.equals(bindId) ? getter.get() : base.getOption(id);
      }

      @SuppressWarnings("unchecked")
      @Override
      public void setOption(@NotNull String id, Object value) {
        if (id.equals(bindId)) setter.accept((T)value);
        else base.setOption(id, value);
      }
    };
  }

  /** This controller, but after the option bindId is written, listener is told the new value. */
  default @NotNull OptionController onValueSet(@NotNull String bindId, @NotNull Consumer<Object> listener) {
    OptionController base = this;
    return new OptionController() {
      @Override
      public @Nullable Object getOption(@NotNull String id) {
        return base.getOption(id);
      }

      @Override
      public void setOption(@NotNull String id, Object value) {
        base.setOption(id, value);
        if (id.equals(bindId)) listener.accept(value);
      }
    };
  }

  /** The options of owner as its bean properties (getX or isX, and setX). */
  static @NotNull OptionController fieldsOf(@NotNull Object owner) {
    return new OptionController() {
      private @NotNull Method method(@NotNull String... names) {
        for (Method method : owner.getClass().getMethods()) {
          for (String name : names) if (method.getName().equals(name)) return method;
        }
        throw new IllegalArgumentException("no option " + names[0] + " in " + owner.getClass().getName());
      }

      private static String capitalized(String bindId) {
        return Character.toUpperCase(bindId.charAt(0)) + bindId.substring(1);
      }

      @Override
      public @Nullable Object getOption(@NotNull String bindId) {
        try {
          return method("get" + capitalized(bindId), "is" + capitalized(bindId)).invoke(owner);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }

      @Override
      public void setOption(@NotNull String bindId, Object value) {
        try {
          method("set" + capitalized(bindId)).invoke(owner, Objects.requireNonNull(value));
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    };
  }
}
