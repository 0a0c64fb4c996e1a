// Stand-in for the host platform's JBPopupFactory: makes popups, list choosers and balloons as plain Swing windows.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.ComponentPopupBuilderImpl;
import com.intellij.ui.popup.list.ListPopupImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.event.HyperlinkListener;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  /**
   * The top left corner of the context component (the stand-in has no caret or selection to place a popup by).
   */
  /** Under the editor's text area, at its top left corner. */
  public RelativePoint guessBestPopupLocation(com.intellij.openapi.editor.Editor editor) {
    return new RelativePoint(editor.getContentComponent(), new Point());
  }

  /** The popups shown for the component or a component inside it and still open. */
  public List<JBPopup> getChildPopups(Component parent) {
    return com.intellij.ui.popup.AbstractPopup.getChildPopups(parent);
  }

  public RelativePoint guessBestPopupLocation(DataContext dataContext) {
    Component component = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext);
    return new RelativePoint(component, new Point());
  }

  /**
   * A popup listing the group's actions; the numbering option changes nothing here.
   */
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, boolean showNumbers,
                                          Runnable disposeCallback, int maxRowCount) {
    return new ListPopupImpl(title, actionGroup, dataContext, disposeCallback, maxRowCount);
  }

  /** How the actions of a popup can be picked from the keyboard. */
  public enum ActionSelectionAid {
    NUMBERING,
    ALPHA_NUMBERING,
    SPEEDSEARCH,
    MNEMONICS
  }

  /**
   * A popup listing the group's actions; the selection aid and disabled actions change nothing here.
   */
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, ActionSelectionAid selectionAidMethod,
                                          boolean showDisabledActions) {
    return new ListPopupImpl(title, actionGroup, dataContext, null, -1);
  }

  /**
   * A popup listing the group's actions; the selection aid, disabled actions and place change nothing here.
   */
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, ActionSelectionAid selectionAidMethod,
                                          boolean showDisabledActions, String actionPlace) {
    return new ListPopupImpl(title, actionGroup, dataContext, null, -1);
  }

  /**
   * A popup listing the group's actions; the selection aid, disabled actions, preselection and place change nothing here.
   */
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, ActionSelectionAid selectionAidMethod,
                                          boolean showDisabledActions, Runnable disposeCallback, int maxRowCount,
                                          com.intellij.openapi.util.Condition<? super com.intellij.openapi.actionSystem.AnAction> preselectCondition,
                                          String actionPlace) {
    return new ListPopupImpl(title, actionGroup, dataContext, disposeCallback, maxRowCount);
  }

  /**
   * A popup listing the step's values; choosing one tells the step.
   */
  public <T> ListPopup createListPopup(com.intellij.openapi.ui.popup.ListPopupStep<T> step) {
    com.intellij.openapi.actionSystem.DefaultActionGroup group = new com.intellij.openapi.actionSystem.DefaultActionGroup();
    for (T value : step.getValues()) {
      group.add(new com.intellij.openapi.actionSystem.AnAction(step.getTextFor(value)) {
        @Override
        public void actionPerformed(@org.jetbrains.annotations.NotNull com.intellij.openapi.actionSystem.AnActionEvent e) {
          step.onChosen(value, true);
        }
      });
    }
    return new ListPopupImpl(step.getTitle(), group, DataContext.EMPTY_CONTEXT, null, -1);
  }

  public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
    return new ComponentPopupBuilderImpl(content, preferableFocusComponent);
  }

  public <T> PopupChooserBuilder<T> createListPopupBuilder(javax.swing.JList<T> list) {
    return new PopupChooserBuilder<>(list);
  }

  public <T> IPopupChooserBuilder<T> createPopupChooserBuilder(List<? extends T> list) {
    return new PopupChooserBuilder<>(list);
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, Icon icon, Color textColor, Color fillColor,
                                                     HyperlinkListener listener) {
    JLabel label = new JLabel("<html>" + htmlContent + "</html>", icon, JLabel.LEADING);
    label.setForeground(textColor);
    label.setBackground(fillColor);
    return createBalloonBuilder(label);
  }

  /** A balloon showing the component in a window at the target point (none is shown without a display). */
  public BalloonBuilder createBalloonBuilder(JComponent content) {
    return new BalloonBuilder() {
      @Override
      public BalloonBuilder setBorderColor(Color color) {
        return this;
      }

      @Override
      public BalloonBuilder setShowCallout(boolean show) {
        return this;
      }

      @Override
      public Balloon createBalloon() {
        return new Balloon() {
          private final List<JBPopupListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
          private JWindow myWindow;
          private boolean myDisposed;

          @Override
          public Dimension getPreferredSize() {
            return content.getPreferredSize();
          }

          @Override
          public void show(RelativePoint target, Position preferredPosition) {
            if (GraphicsEnvironment.isHeadless()) return;
            myWindow = new JWindow();
            myWindow.getContentPane().add(content, BorderLayout.CENTER);
            myWindow.pack();
            myWindow.setLocation(target.getScreenPoint());
            myWindow.setVisible(true);
          }

          @Override
          public void hide() {
            if (myWindow == null) return;
            myWindow.dispose();
            myWindow = null;
            for (JBPopupListener listener : myListeners) listener.onClosed(new LightweightWindowEvent(null, false));
          }

          @Override
          public void addListener(JBPopupListener listener) {
            myListeners.add(listener);
          }

          @Override
          public void dispose() {
            hide();
            myDisposed = true;
          }

          @Override
          public boolean isDisposed() {
            return myDisposed;
          }
        };
      }
    };
  }

  /** A balloon with the message in the colours of its type (red text for errors). */
  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, com.intellij.openapi.ui.MessageType messageType, HyperlinkListener listener) {
    return createHtmlTextBalloonBuilder(htmlContent, null, messageType == com.intellij.openapi.ui.MessageType.ERROR ? Color.RED : null, null, listener);
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, Icon icon, Color fillColor, HyperlinkListener listener) {
    return createHtmlTextBalloonBuilder(htmlContent, icon, null, fillColor, listener);
  }
}
