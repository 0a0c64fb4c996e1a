// Stand-in for the platform utilities' Obsolescent: something whose pending work may no longer be wanted.
package org.jetbrains.concurrency;

public interface Obsolescent {
  boolean isObsolete();
}
