package com.intellij.lang.javascript.inspection.dataflow;

import com.intellij.lang.javascript.psi.JSExpression;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What the dataflow knows of one variable at a program point: the values that may be in it (written), the values that were
 * read, and the values that were replaced before anyone read them (overwritten).
 */
final class JSVariableInfo {
  private final Set<JSExpression> myWritten;
  private final Set<JSExpression> myRead;
  private final Set<JSExpression> myOverwritten;

  JSVariableInfo() {
    this(new HashSet<>(), new HashSet<>(), new HashSet<>());
  }

  private JSVariableInfo(@NotNull Set<JSExpression> written, @NotNull Set<JSExpression> read, @NotNull Set<JSExpression> overwritten) {
    myWritten = written;
    myRead = read;
    myOverwritten = overwritten;
  }

  /** A copy whose sets can change without changing this one. */
  @NotNull JSVariableInfo cloneState() {
    return new JSVariableInfo(new HashSet<>(myWritten), new HashSet<>(myRead), new HashSet<>(myOverwritten));
  }

  @NotNull Set<JSExpression> getVariablesWritten() {
    return myWritten;
  }

  @NotNull Set<JSExpression> getVariablesRead() {
    return myRead;
  }

  @NotNull Set<JSExpression> getVariablesOverwritten() {
    return myOverwritten;
  }

  void addWrite(@NotNull JSExpression value) {
    myWritten.add(value);
  }

  void addWrites(@NotNull Set<JSExpression> values) {
    myWritten.addAll(values);
  }

  void addReads(@NotNull Set<JSExpression> values) {
    myRead.addAll(values);
  }

  void addOverwritten(@NotNull JSExpression value) {
    myOverwritten.add(value);
  }

  /** Keeps only the overwritten values that the other path overwrote too. */
  void intersectOverwrittenWith(@NotNull Set<JSExpression> overwritten) {
    myOverwritten.retainAll(overwritten);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSVariableInfo that)) return false;
    return myWritten.equals(that.myWritten) && myRead.equals(that.myRead) && myOverwritten.equals(that.myOverwritten);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myWritten, myRead, myOverwritten);
  }
}
