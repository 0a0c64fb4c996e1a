// Stand-in for the host platform's jsonRpc Client: a peer connected to the built-in server over a channel.
package org.jetbrains.io.jsonRpc;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import org.jetbrains.annotations.NotNull;

public abstract class Client {
  protected final Channel channel;

  protected Client(@NotNull Channel channel) {
    this.channel = channel;
  }

  public @NotNull ByteBufAllocator getByteBufAllocator() {
    return channel.alloc();
  }

  /** Sends the message to the peer; the buffer is released once written. */
  public abstract @NotNull ChannelFuture send(@NotNull ByteBuf message);
}
