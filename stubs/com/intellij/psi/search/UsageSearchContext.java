// Stand-in for the host platform's UsageSearchContext: where in a file a word search looks.
package com.intellij.psi.search;

public interface UsageSearchContext {
  short IN_CODE = 0x1;
}
