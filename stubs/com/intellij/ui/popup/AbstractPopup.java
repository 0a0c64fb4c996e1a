// Stand-in for the host platform's AbstractPopup: the popup window the popup factory builds, a plain Swing window around the content.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Keeps the content in a panel; show records the owner and adds the popup to a static list of open
 * popups, which getChildPopups scans. Outside headless mode, show then opens a bare JWindow sized
 * to the set size or the content's preferred size. cancel first asks the cancel callback and
 * leaves the popup open unless it returns true; closeOk sets the flag that listeners then receive.
 */
public class AbstractPopup implements JBPopup {
  private final MyContentPanel myContent;
  private final List<JBPopupListener> myListeners = new ArrayList<>();
  private final List<Object> myUserData = new ArrayList<>();
  private final Computable<Boolean> myCancelCallback;
  private String myCaption;
  private Dimension mySize;
  private JWindow myWindow;
  private boolean myVisible;
  private boolean myDisposed;
  private Point myLocation;
  private Component myOwner;
  private boolean myOk;
  /** The popups shown and not yet closed, for JBPopupFactory.getChildPopups. */
  private static final List<AbstractPopup> ourShown = new java.util.concurrent.CopyOnWriteArrayList<>();

  public AbstractPopup(JComponent component, String caption, List<JBPopupListener> listeners, List<Object> userData,
                       Computable<Boolean> cancelCallback) {
    myContent = new MyContentPanel();
    myContent.add(component, BorderLayout.CENTER);
    myCaption = caption;
    myListeners.addAll(listeners);
    myUserData.addAll(userData);
    myCancelCallback = cancelCallback;
  }

  public static class MyContentPanel extends JPanel {
    public MyContentPanel() {
      super(new BorderLayout());
    }
  }

  @Override
  public JComponent getContent() {
    return myContent;
  }

  public String getCaption() {
    return myCaption;
  }

  @Override
  public void setCaption(String title) {
    myCaption = title;
    if (myWindow != null) myWindow.setName(title);
  }

  public <T> T getUserData(Class<T> userDataClass) {
    for (Object data : myUserData) {
      if (userDataClass.isInstance(data)) return userDataClass.cast(data);
    }
    return null;
  }

  @Override
  public void setSize(Dimension size) {
    mySize = size;
    if (myWindow != null) myWindow.setSize(size);
  }

  public Dimension getSize() {
    return mySize != null ? mySize : myContent.getPreferredSize();
  }

  @Override
  public void show(RelativePoint point) {
    for (JBPopupListener listener : myListeners) listener.beforeShown(new LightweightWindowEvent(this, true));
    myVisible = true;
    myOwner = point.getComponent();
    ourShown.add(this);
    if (GraphicsEnvironment.isHeadless()) return;
    myWindow = new JWindow();
    myWindow.setName(myCaption);
    myWindow.getContentPane().add(myContent);
    myWindow.setSize(getSize());
    Point screenPoint = myLocation != null ? myLocation : point.getScreenPoint();
    myWindow.setLocation(screenPoint);
    myWindow.setVisible(true);
  }

  public void show(Component owner) {
    show(new RelativePoint(owner, new Point()));
  }

  public void addListener(JBPopupListener listener) {
    myListeners.add(listener);
  }

  /** Where on screen the popup goes; set before it shows, it replaces the point it is shown at. */
  public void setLocation(Point screenPoint) {
    myLocation = screenPoint;
    if (myWindow != null) myWindow.setLocation(screenPoint);
  }

  /** A line of text at the bottom of the popup. */
  public void setAdText(String text, int alignment) {
    myContent.add(new javax.swing.JLabel(text, alignment), BorderLayout.SOUTH);
  }

  @Override
  public void showInBestPositionFor(DataContext dataContext) {
    Component component = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext);
    // Here the popup is always shown at the top-left corner of the context component, while the
    // platform places it near the editor caret when the context has an editor.
    show(new RelativePoint(component, new Point()));
  }

  /** Closes the popup with a choice made: its listeners are told the close is OK. */
  public void closeOk(@org.jetbrains.annotations.Nullable java.awt.event.InputEvent e) {
    myOk = true;
    cancel();
  }

  @Override
  public void cancel() {
    if (myCancelCallback != null && !Boolean.TRUE.equals(myCancelCallback.compute())) return;
    myVisible = false;
    ourShown.remove(this);
    if (myWindow != null) myWindow.dispose();
    for (JBPopupListener listener : myListeners) listener.onClosed(new LightweightWindowEvent(this, myOk));
    Disposer.dispose(this);
  }

  @Override
  public boolean isVisible() {
    return myVisible;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    myVisible = false;
    ourShown.remove(this);
    if (myWindow != null) myWindow.dispose();
  }

  /** The popups shown for the component or a component inside it and still open. */
  public static List<JBPopup> getChildPopups(Component parent) {
    List<JBPopup> result = new ArrayList<>();
    for (AbstractPopup popup : ourShown) {
      if (popup.myOwner != null && javax.swing.SwingUtilities.isDescendingFrom(popup.myOwner, parent)) result.add(popup);
    }
    return result;
  }
}
