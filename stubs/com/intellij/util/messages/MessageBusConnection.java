// Stand-in for the host platform's MessageBusConnection: subscriptions that end together on disconnect.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class MessageBusConnection implements Disposable {
  private final MessageBus myBus;
  private final List<Object[]> mySubscriptions = new ArrayList<>();
  private volatile boolean myDisconnected;

  MessageBusConnection(@NotNull MessageBus bus) {
    myBus = bus;
  }

  public <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) {
    if (myDisconnected) return;
    synchronized (mySubscriptions) {
      mySubscriptions.add(new Object[]{topic, handler});
    }
    myBus.addSubscriber(topic, handler);
  }

  /**
   * Empty in this stub, unlike the platform, where it delivers the messages already queued for
   * this connection at once.
   */
  public void deliverImmediately() {
  }

  public void disconnect() {
    myDisconnected = true;
    List<Object[]> subscriptions;
    synchronized (mySubscriptions) {
      subscriptions = new ArrayList<>(mySubscriptions);
      mySubscriptions.clear();
    }
    for (Object[] subscription : subscriptions) myBus.removeSubscriber((Topic<?>)subscription[0], subscription[1]);
  }

  @Override
  public void dispose() {
    disconnect();
  }
}
