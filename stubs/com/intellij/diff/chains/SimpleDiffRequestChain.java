// Stand-in for the host platform's SimpleDiffRequestChain: a chain of given requests.
package com.intellij.diff.chains;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class SimpleDiffRequestChain extends UserDataHolderBase implements DiffRequestChain {
  private final List<DiffRequest> myRequests;

  public SimpleDiffRequestChain(@NotNull DiffRequest request) {
    myRequests = List.of(request);
  }

  /**
   * Gives back the bare requests, where the platform class wraps each one in a request producer.
   */
  public @NotNull List<DiffRequest> getRequests() {
    return myRequests;
  }
}
