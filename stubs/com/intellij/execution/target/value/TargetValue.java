// Stand-in for the host platform's TargetValue: a value known on the local machine and on the run target, each possibly later.
package com.intellij.execution.target.value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Pairs a local promise with a target promise for one value. fixed shares one resolved promise
 * between both sides, map applies a function to each side, and composite joins many values per
 * side. For a composite, collect waits for each value in list order, and the first rejection
 * rejects the whole side.
 */
public interface TargetValue<T> {
  @NotNull Promise<T> getLocalValue();

  @NotNull Promise<T> getTargetValue();

  static <T> @NotNull TargetValue<T> fixed(@Nullable T value) {
    Promise<T> promise = Promises.resolvedPromise(value);
    return new TargetValue<>() {
      @Override
      public @NotNull Promise<T> getLocalValue() {
        return promise;
      }

      @Override
      public @NotNull Promise<T> getTargetValue() {
        return promise;
      }

      @Override
      public String toString() {
        return String.valueOf(value);
      }
    };
  }

  static <T> @NotNull TargetValue<T> empty() {
    return fixed(null);
  }

  /** This value with the function applied on both sides. */
  default <R> @NotNull TargetValue<R> map(@NotNull Function<? super T, ? extends R> mapper) {
    return map(this, mapper);
  }

  /** The value with the function applied on both sides. */
  static <T, R> @NotNull TargetValue<R> map(@NotNull TargetValue<T> value, @NotNull Function<? super T, ? extends R> mapper) {
    Promise<R> local = value.getLocalValue().then(mapper::apply);
    Promise<R> target = value.getTargetValue().then(mapper::apply);
    return new TargetValue<>() {
      @Override
      public @NotNull Promise<R> getLocalValue() {
        return local;
      }

      @Override
      public @NotNull Promise<R> getTargetValue() {
        return target;
      }
    };
  }

  static <T, V> @NotNull TargetValue<V> composite(@NotNull Collection<? extends TargetValue<T>> values,
                                                  @NotNull Function<? super Collection<T>, ? extends V> joiner) {
    Promise<V> local = collect(values, TargetValue::getLocalValue).then(joiner::apply);
    Promise<V> target = collect(values, TargetValue::getTargetValue).then(joiner::apply);
    return new TargetValue<>() {
      @Override
      public @NotNull Promise<V> getLocalValue() {
        return local;
      }

      @Override
      public @NotNull Promise<V> getTargetValue() {
        return target;
      }
    };
  }

  private static <T> @NotNull Promise<Collection<T>> collect(@NotNull Collection<? extends TargetValue<T>> values,
                                                            @NotNull Function<TargetValue<T>, Promise<T>> side) {
    AsyncPromise<Collection<T>> result = new AsyncPromise<>();
    List<T> collected = new ArrayList<>();
    Runnable[] next = new Runnable[1];
    List<TargetValue<T>> list = new ArrayList<>(values);
    next[0] = () -> {
      if (collected.size() == list.size()) {
        result.setResult(collected);
        return;
      }
      side.apply(list.get(collected.size()))
        .onSuccess(value -> {
          collected.add(value);
          next[0].run();
        })
        .onError(result::setError);
    };
    next[0].run();
    return result;
  }
}
