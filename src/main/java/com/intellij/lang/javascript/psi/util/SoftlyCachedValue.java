package com.intellij.lang.javascript.psi.util;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;

import java.lang.ref.SoftReference;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value held softly together with the modification count it was computed at: it is given back only while the tracker
 * still shows that count and the value has not been collected.
 */
public final class SoftlyCachedValue<T> {
  private final @NotNull SoftReference<T> myValue;
  private final @NotNull ModificationTracker myTracker;
  private final long myModificationCount;

  public SoftlyCachedValue(@NotNull T value, @NotNull ModificationTracker tracker) {
    myValue = new SoftReference<>(value);
    myTracker = tracker;
    myModificationCount = tracker.getModificationCount();
  }

  /**
   * The value, or null where the tracker has moved on or the value was collected.
   */
  public @Nullable T getUpToDateOrNull() {
    return myTracker.getModificationCount() == myModificationCount ? myValue.get() : null;
  }

  /**
   * The up-to-date value cached in the holder under the key; otherwise computes a new cached value, keeps it in the holder
   * and gives its value.
   */
  public static <T> @Nullable T getOrComputeOnce(@NotNull UserDataHolder holder,
                                                 @NotNull Key<SoftlyCachedValue<T>> key,
                                                 @NotNull Supplier<? extends SoftlyCachedValue<T>> computation) {
    SoftlyCachedValue<T> cached = holder.getUserData(key);
    T value = cached != null ? cached.getUpToDateOrNull() : null;
    if (value != null) {
      return value;
    }
    SoftlyCachedValue<T> computed = computation.get();
    holder.putUserData(key, computed);
    return computed.myValue.get();
  }

  /**
   * A holder for a value that may be null, so that a cached null can be told apart from a value that is not cached.
   */
  public static final class FinalRef<T> {
    private static final FinalRef<?> NULL_REF = new FinalRef<>(null);

    private final @Nullable T myValue;

    public FinalRef(@Nullable T value) {
      myValue = value;
    }

    public @Nullable T getValue() {
      return myValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> @NotNull FinalRef<T> nullRef() {
      return (FinalRef<T>)NULL_REF;
    }
  }
}
