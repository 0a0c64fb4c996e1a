package com.intellij.lang.javascript.index.gist;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the inner externalizer's save and read as they are, without cancellation checks between them.
 */
public final class NonCancellableExternalizer<T> implements DataExternalizer<T> {
  @NotNull
  private final DataExternalizer<T> myDelegate;

  public NonCancellableExternalizer(@NotNull DataExternalizer<T> delegate) {
    myDelegate = delegate;
  }

  @Override
  public void save(@NotNull DataOutput out, T value) throws IOException {
    myDelegate.save(out, value);
  }

  @Override
  public T read(@NotNull DataInput in) throws IOException {
    return myDelegate.read(in);
  }
}
