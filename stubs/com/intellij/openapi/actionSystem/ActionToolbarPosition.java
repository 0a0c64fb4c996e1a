// Stand-in for the host platform's ActionToolbarPosition: where a decorated component's toolbar stands.
package com.intellij.openapi.actionSystem;

public enum ActionToolbarPosition {
  TOP, LEFT, RIGHT, BOTTOM
}
