package com.intellij.lang.javascript.psi.resolve;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes values by key on the calling thread, cutting recursion short: a key asked for again while its value is being
 * computed gets null. A value computed while such a cut was made inside it (it rests on a value that was not there yet) is
 * incomplete and is not cached; complete values are handed to the cache.
 */
public class JSComplexityAwareRecursionGuard<K> {
  private final ThreadLocal<Deque<Computation<K>>> myComputations = ThreadLocal.withInitial(ArrayDeque::new);

  public <T> @Nullable T getCachedValue(@NotNull K key,
                                        @NotNull JSEvaluatorComplexityTracker tracker,
                                        @NotNull Supplier<? extends JSComplexityAwareCachedValue<T>> cacheGetter,
                                        @NotNull Consumer<? super JSComplexityAwareCachedValue<T>> cachePutter,
                                        @NotNull Function<? super K, ? extends T> computation) {
    JSComplexityAwareCachedValue<T> cached = cacheGetter.get();
    if (cached != null) return cached.getValue();

    Deque<Computation<K>> computations = myComputations.get();
    if (markRecursion(computations, key)) {
      if (JSEvaluatorComplexityTracker.isAssertOnPrevention()) {
        throw new IllegalStateException("Recursive evaluation prevented: " + key);
      }
      return null;
    }
    Computation<K> current = new Computation<>(key);
    computations.push(current);
    T value;
    try {
      value = computation.apply(key);
    }
    finally {
      computations.pop();
    }
    if (value != null && !current.myIncomplete) {
      cachePutter.accept(new JSComplexityAwareCachedValue<>(value));
    }
    return value;
  }

  /** Whether the key is being computed; if so, the computations started inside it are marked incomplete. */
  private static <K> boolean markRecursion(@NotNull Deque<Computation<K>> computations, @NotNull K key) {
    boolean found = false;
    for (Iterator<Computation<K>> iterator = computations.descendingIterator(); iterator.hasNext(); ) {
      Computation<K> computation = iterator.next();
      if (found) {
        computation.myIncomplete = true;
      }
      else if (computation.myKey.equals(key)) {
        found = true;
      }
    }
    return found;
  }

  private static final class Computation<K> {
    private final @NotNull K myKey;
    private boolean myIncomplete;

    private Computation(@NotNull K key) {
      myKey = key;
    }
  }

  /** A computed value that was complete when it was cached. */
  public static final class JSComplexityAwareCachedValue<T> {
    private final @NotNull T myValue;

    public JSComplexityAwareCachedValue(@NotNull T value) {
      myValue = value;
    }

    public @NotNull T getValue() {
      return myValue;
    }
  }
}
