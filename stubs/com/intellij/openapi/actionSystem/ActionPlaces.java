// Stand-in for the host platform's ActionPlaces: the names of places an action is invoked from.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String ICON_NAVIGATION = "ICON_NAVIGATION";
  public static final String RUNNER_TOOLBAR = "RunnerToolbar";
  public static final String INTENTION_MENU = "IntentionMenu";
  public static final String GOTO_ACTION = "GoToAction";
  private static final String POPUP_PREFIX = "popup@";

  public static boolean isPopupPlace(@NotNull String place) {
    return place.startsWith(POPUP_PREFIX) || place.endsWith("Popup");
  }

  public static @NotNull String getPopupPlace(@NotNull String place) {
    return isPopupPlace(place) ? place : POPUP_PREFIX + place;
  }
}
