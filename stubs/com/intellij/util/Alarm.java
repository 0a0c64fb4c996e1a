// Stand-in for the host platform's Alarm: runs requests after a delay, cancellably.
package com.intellij.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Alarm {
  private static final ScheduledExecutorService ourExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread thread = new Thread(runnable, "Alarm");
    thread.setDaemon(true);
    return thread;
  });

  private final List<ScheduledFuture<?>> myRequests = new ArrayList<>();

  public synchronized void addRequest(Runnable request, long delayMillis) {
    myRequests.removeIf(ScheduledFuture::isDone);
    myRequests.add(ourExecutor.schedule(request, delayMillis, TimeUnit.MILLISECONDS));
  }

  public synchronized int cancelAllRequests() {
    int count = 0;
    for (ScheduledFuture<?> request : myRequests) {
      if (request.cancel(false)) count++;
    }
    myRequests.clear();
    return count;
  }
}
