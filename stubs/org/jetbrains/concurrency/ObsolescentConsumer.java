// Stand-in for the platform utilities' ObsolescentConsumer: a result handler that stops being wanted when its owner is.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

public abstract class ObsolescentConsumer<T> implements Obsolescent, Consumer<T> {
  private final Obsolescent myObsolescent;

  protected ObsolescentConsumer(@NotNull Obsolescent obsolescent) {
    myObsolescent = obsolescent;
  }

  @Override
  public boolean isObsolete() {
    return myObsolescent.isObsolete();
  }
}
