package com.intellij.docker.agent;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Copies values from a source object onto a target object, e.g. from container settings onto a
 * docker-java command.
 */
public interface ValueTransfer<S, T> {
  void transferFromTo(S source, T target);

  /**
   * A list of transfers run in the order they were added.
   */
  class CompositeTransfer<S, T> implements ValueTransfer<S, T> {
    private final List<ValueTransfer<? super S, ? super T>> myTransfers = new ArrayList<>();

    public void addValueTransfer(ValueTransfer<? super S, ? super T> transfer) {
      myTransfers.add(transfer);
    }

    /**
     * Sets the value on the target only when the source has one, so a null never clears a target value.
     */
    public <V> void mapIfNotNull(Function<? super S, ? extends V> getter, BiConsumer<? super T, ? super V> setter) {
      addValueTransfer((S source, T target) -> {
        V value = getter.apply(source);
        if (value != null) {
          setter.accept(target, value);
        }
      });
    }

    /**
     * With replaceNotCombine the source array replaces the target's; otherwise the two are joined
     * (see {@link CombiningArrayTransfer}). A null source array leaves the target as it is.
     */
    public <V> void mergeArrays(boolean replaceNotCombine,
                                Class<? extends V> valueClass,
                                Function<? super S, V[]> sourceGetter,
                                Function<? super T, V[]> targetGetter,
                                BiConsumer<? super T, V[]> targetSetter) {
      if (replaceNotCombine) {
        mapIfNotNull(sourceGetter, targetSetter);
      }
      else {
        addValueTransfer(new CombiningArrayTransfer<S, T, V>(valueClass, sourceGetter, targetGetter, targetSetter));
      }
    }

    @Override
    public void transferFromTo(S source, T target) {
      for (ValueTransfer<? super S, ? super T> next : myTransfers) {
        next.transferFromTo(source, target);
      }
    }
  }

  /**
   * Appends the source array to the target's, dropping nulls and repeated values, target values first.
   */
  class CombiningArrayTransfer<S, T, V> implements ValueTransfer<S, T> {
    private final Class<? extends V> myValueClass;
    private final Function<? super S, V[]> mySourceGetter;
    private final Function<? super T, V[]> myTargetGetter;
    private final BiConsumer<? super T, V[]> myTargetSetter;

    public CombiningArrayTransfer(Class<? extends V> valueClass,
                                  Function<? super S, V[]> sourceGetter,
                                  Function<? super T, V[]> targetGetter,
                                  BiConsumer<? super T, V[]> targetSetter) {
      myValueClass = valueClass;
      mySourceGetter = sourceGetter;
      myTargetGetter = targetGetter;
      myTargetSetter = targetSetter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void transferFromTo(S source, T target) {
      V[] sourceValues = mySourceGetter.apply(source);
      if (sourceValues == null) return;
      V[] targetValues = myTargetGetter.apply(target);
      Set<V> combined = new LinkedHashSet<>();
      if (targetValues != null) combined.addAll(Arrays.asList(targetValues));
      combined.addAll(Arrays.asList(sourceValues));
      combined.remove(null);
      myTargetSetter.accept(target, combined.toArray((V[])Array.newInstance(myValueClass, 0)));
    }
  }

  /**
   * Two transfers onto one target: the low-priority source is applied first, the high-priority one over it.
   */
  class ValuesMerge<HIGH, LOW, T> {
    private final ValueTransfer<HIGH, T> myHighPriorityTransfer;
    private final ValueTransfer<LOW, T> myLowPriorityTransfer;

    public ValuesMerge(ValueTransfer<HIGH, T> highPriorityTransfer, ValueTransfer<LOW, T> lowPriorityTransfer) {
      myHighPriorityTransfer = highPriorityTransfer;
      myLowPriorityTransfer = lowPriorityTransfer;
    }

    public void mergeWithPriority(HIGH highPrioritySource, LOW lowPrioritySource, T target) {
      if (lowPrioritySource != null) myLowPriorityTransfer.transferFromTo(lowPrioritySource, target);
      if (highPrioritySource != null) myHighPriorityTransfer.transferFromTo(highPrioritySource, target);
    }
  }
}
