// Stand-in for the host platform's Usage: one usage shown in the usage view.
package com.intellij.usages;

public interface Usage {
}
