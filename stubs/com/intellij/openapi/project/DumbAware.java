// Stand-in for the host platform's DumbAware: marks what may run while indexes are built (here they never are).
package com.intellij.openapi.project;

public interface DumbAware {
}
