// Stand-in for the host platform's UsageTarget: what a usage search was started on.
package com.intellij.usages;

public interface UsageTarget {
}
