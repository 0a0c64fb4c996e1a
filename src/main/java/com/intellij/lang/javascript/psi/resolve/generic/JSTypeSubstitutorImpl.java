package com.intellij.lang.javascript.psi.resolve.generic;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A changeable substitutor: generic ids mapped to the types that replace them, in the order they were put.
 */
public class JSTypeSubstitutorImpl implements JSTypeSubstitutor {
  private final Map<JSTypeGenericId, JSType> myMap = new LinkedHashMap<>();

  public JSTypeSubstitutorImpl() {
  }

  public JSTypeSubstitutorImpl(@NotNull JSTypeSubstitutor substitutor) {
    myMap.putAll(substitutor.map());
  }

  /**
   * The bindings of both; where both bind an id, the second one's value is kept.
   */
  public static @NotNull JSTypeSubstitutor combine(@NotNull JSTypeSubstitutor first, @NotNull JSTypeSubstitutor second) {
    if (second.isEmpty()) return first;
    if (first.isEmpty()) return second;
    JSTypeSubstitutorImpl result = new JSTypeSubstitutorImpl(first);
    result.putAll(second);
    return result;
  }

  /**
   * The bindings of both, where each value of the second is first rewritten through the first (applier(value, first)); the
   * second's rewritten value is kept where both bind an id.
   */
  public static @NotNull JSTypeSubstitutor combineWithApplying(@NotNull JSTypeSubstitutor first,
                                                               @NotNull JSTypeSubstitutor second,
                                                               @NotNull BiFunction<? super JSType, ? super JSTypeSubstitutor, ? extends JSType> applier) {
    if (first.isEmpty()) return second;
    JSTypeSubstitutorImpl result = new JSTypeSubstitutorImpl(first);
    for (Map.Entry<JSTypeGenericId, JSType> entry : second.map().entrySet()) {
      result.put(entry.getKey(), applier.apply(entry.getValue(), first));
    }
    return result;
  }

  /**
   * The substitutor itself if it is changeable, else a changeable copy.
   */
  public static @NotNull JSTypeSubstitutorImpl of(@NotNull JSTypeSubstitutor substitutor) {
    return substitutor instanceof JSTypeSubstitutorImpl ? (JSTypeSubstitutorImpl)substitutor : new JSTypeSubstitutorImpl(substitutor);
  }

  /**
   * Binds the id; a null value removes its binding.
   */
  public void put(@NotNull JSTypeGenericId id, @Nullable JSType type) {
    if (type == null) {
      myMap.remove(id);
    }
    else {
      myMap.put(id, type);
    }
  }

  /**
   * Binds a generic parameter of a JS (JSDoc or class-comment) generic type, known by its name only.
   */
  public void putForJSGenerics(@NotNull String name, @Nullable JSType type) {
    put(new StringGenericId(name), type);
  }

  public void putAll(@NotNull JSTypeSubstitutor substitutor) {
    for (Map.Entry<JSTypeGenericId, JSType> entry : substitutor.map().entrySet()) {
      put(entry.getKey(), entry.getValue());
    }
  }

  public boolean containsId(@NotNull JSTypeGenericId id) {
    return myMap.containsKey(id);
  }

  /**
   * The bound ids, as a copy: bindings may be changed while the ids are walked.
   */
  @Override
  public @NotNull Set<JSTypeGenericId> keys() {
    return new LinkedHashSet<>(myMap.keySet());
  }

  /**
   * A new substitutor with the same ids, each value replaced by the transformer's result.
   */
  public @NotNull JSTypeSubstitutorImpl transformValues(@NotNull Function<? super JSType, ? extends JSType> transformer) {
    JSTypeSubstitutorImpl result = new JSTypeSubstitutorImpl();
    for (Map.Entry<JSTypeGenericId, JSType> entry : myMap.entrySet()) {
      result.put(entry.getKey(), transformer.apply(entry.getValue()));
    }
    return result;
  }

  @Override
  public @Nullable JSType get(@NotNull JSTypeGenericId id) {
    return myMap.get(id);
  }

  @Override
  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  @Override
  public @NotNull Map<JSTypeGenericId, JSType> map() {
    return Collections.unmodifiableMap(myMap);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JSTypeSubstitutorImpl && myMap.equals(((JSTypeSubstitutorImpl)o).myMap);
  }

  @Override
  public int hashCode() {
    return myMap.hashCode();
  }

  @Override
  public String toString() {
    return myMap.toString();
  }
}
