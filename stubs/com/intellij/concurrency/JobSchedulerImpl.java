// Stand-in for the host platform's JobSchedulerImpl: the size of the pool that runs parallel jobs, here one per processor.
package com.intellij.concurrency;

public final class JobSchedulerImpl {
  private JobSchedulerImpl() {
  }

  public static int getJobPoolParallelism() {
    return Runtime.getRuntime().availableProcessors();
  }
}
