// Stand-in for the host platform's IdeTooltipManager: shows one tooltip at a time, as a Swing popup at the tooltip's
// point; nothing shows where there is no screen or the component is not on it.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import javax.swing.Popup;
import javax.swing.PopupFactory;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

public class IdeTooltipManager {
  private static final IdeTooltipManager ourInstance = new IdeTooltipManager();

  private Popup myCurrent;

  public static @NotNull IdeTooltipManager getInstance() {
    return ourInstance;
  }

  public void show(@NotNull IdeTooltip tooltip, boolean now, boolean animationEnabled) {
    hideCurrent();
    if (GraphicsEnvironment.isHeadless() || !tooltip.getComponent().isShowing()) return;
    Point location = tooltip.getComponent().getLocationOnScreen();
    myCurrent = PopupFactory.getSharedInstance().getPopup(tooltip.getComponent(), tooltip.getTipComponent(),
                                                          location.x + tooltip.getPoint().x, location.y + tooltip.getPoint().y);
    myCurrent.show();
  }

  public void hideCurrent() {
    if (myCurrent != null) myCurrent.hide();
    myCurrent = null;
  }
}
