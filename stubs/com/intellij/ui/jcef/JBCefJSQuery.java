// Stand-in for the host platform's JBCefJSQuery: a channel from a page's JavaScript to Java handlers; no browser engine runs here,
// so requests arrive only through invoke.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class JBCefJSQuery implements Disposable {
  private static final AtomicInteger ourCounter = new AtomicInteger();

  /** A handler's answer to the page. */
  public static class Response {
    private final @Nullable String myResponse;

    public Response(@Nullable String response) {
      myResponse = response;
    }

    public @Nullable String response() {
      return myResponse;
    }
  }

  private final String myFunctionName = "cefQuery_" + ourCounter.incrementAndGet();
  private final List<Function<? super String, ? extends Response>> myHandlers = new CopyOnWriteArrayList<>();

  private JBCefJSQuery() {
  }

  public static @NotNull JBCefJSQuery create(@NotNull JBCefBrowser browser) {
    return new JBCefJSQuery();
  }

  /** The JavaScript that sends the value of the expression to the handlers. */
  public @NotNull String inject(@Nullable String queryResult) {
    return "window." + myFunctionName + "({request: '' + " + queryResult + "});";
  }

  public void addHandler(@NotNull Function<? super String, ? extends Response> handler) {
    myHandlers.add(handler);
  }

  public void removeHandler(@NotNull Function<? super String, ? extends Response> handler) {
    myHandlers.remove(handler);
  }

  /** Hands a request from the page to the handlers; the first answer wins. */
  public @Nullable Response invoke(@NotNull String request) {
    for (Function<? super String, ? extends Response> handler : myHandlers) {
      Response response = handler.apply(request);
      if (response != null) return response;
    }
    return null;
  }

  @Override
  public void dispose() {
    myHandlers.clear();
  }
}
