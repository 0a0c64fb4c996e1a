// Stand-in for the host platform's CheckedActionGroup: marks a group whose items show check marks.
package com.intellij.openapi.actionSystem;

public interface CheckedActionGroup {
}
