// Stand-in for the host platform's StrictHostKeyChecking: the OpenSSH host key policies.
package com.intellij.remote;

public enum StrictHostKeyChecking {
  NO,
  YES,
  ASK,
  ACCEPT_NEW
}
