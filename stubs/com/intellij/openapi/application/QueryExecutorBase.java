// Stand-in for the host platform's QueryExecutorBase: a search contributor whose query runs in a read action when it asks for one.
package com.intellij.openapi.application;

import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import org.jetbrains.annotations.NotNull;

public abstract class QueryExecutorBase<Result, Params> implements QueryExecutor<Result, Params> {
  private final boolean myRequireReadAction;

  protected QueryExecutorBase(boolean requireReadAction) {
    myRequireReadAction = requireReadAction;
  }

  @Override
  public final boolean execute(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer) {
    boolean[] go = {true};
    Processor<Result> wrapper = result -> go[0] && (go[0] = consumer.process(result));
    if (myRequireReadAction) {
      ReadAction.run(() -> processQuery(queryParameters, wrapper));
    }
    else {
      processQuery(queryParameters, wrapper);
    }
    return go[0];
  }

  public abstract void processQuery(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer);
}
