/*
 * Drives the cloud-config status bar widget, together with the dialogs and actions that open from
 * it, all based on CloudConfigManager's current StatusInfo. update() visits every open project's
 * status bar and refreshes, creates or leaves alone the InfoComponent registered under ID.
 * InfoComponent maps each status to an icon, a tooltip and either a popup action group or a direct
 * click handler. Those handlers open the connect, login, error, self-settings and plugin dialogs,
 * whose results go back to the manager. Every message dialog is wrapped in
 * offDialogsAsSheets/resetDialogsAsSheets, and the two calls share one static field for the saved
 * registry value.
 */
package com.intellij.cloudConfig;

import com.intellij.cloudConfig.PluginState.Operation;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.ide.IdeTooltip;
import com.intellij.ide.IdeTooltipManager;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerColumnInfo;
import com.intellij.ide.plugins.PluginTable;
import com.intellij.ide.plugins.PluginTableModel;
import com.intellij.ide.plugins.PluginsTableRenderer;
import com.intellij.idea.cloudConfig.CloudConfigClientUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.ui.ComboBoxTableRenderer;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.messages.TwoStepConfirmationDialog;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.registry.RegistryValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.panels.NonOpaquePanel;
import com.intellij.ui.components.panels.VerticalLayout;
import com.intellij.ui.table.JBTable;
import com.intellij.util.Consumer;
import com.intellij.util.PairFunction;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.StartupUiUtil;
import com.intellij.util.ui.UIUtil;

import icons.CloudConfigIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.ui.scale.JBUIScale.scale;

public class StatusBarInfoManager {
  /**
   * Key used for getWidget, addWidget, updateWidget, removeWidget and getWidgetComponent alike, so
   * every lookup and registration must use this same value.
   */
  private static final String ID = "CloudConfig";

  /**
   * No-op instance: callers holding it can call update without any status bar being touched.
   */
  public static final StatusBarInfoManager EMPTY = new StatusBarInfoManager() {
    @Override
    public void update(boolean create) {
    }
  };

  /**
   * Group for the start and update-API notifications; it is created with STICKY_BALLOON display,
   * so those balloons stay on screen until closed or expired.
   */
  private static final NotificationGroup GROUP = new NotificationGroup("JBA Cloud Config", NotificationDisplayType.STICKY_BALLOON, true);
  /**
   * Single slot shared by offDialogsAsSheets and resetDialogsAsSheets; each off call must be
   * followed by its reset before the next off call, or the first saved value is overwritten.
   */
  private static boolean myOldRegistryValue;

  /**
   * Refreshes the widget in every open project; a project whose status bar is null is logged and
   * skipped. A new InfoComponent is added only when create is true, and a different widget already
   * registered under ID is only logged.
   */
  public void update(boolean create) {
    WindowManager windowManager = WindowManager.getInstance();
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      StatusBar statusBar = windowManager.getStatusBar(project);
      if (statusBar == null) {
        CloudConfigManager.LOG.info("=== StatusBar.update no status bar for project: " + project + " ===");
        continue;
      }
      StatusBarWidget widget = statusBar.getWidget(ID);
      // instanceof is false for null, so a project with no widget yet reaches the create branch.
      if (widget instanceof InfoComponent) {
        ((InfoComponent)widget).update();
      }
      else if (create) {
        statusBar.addWidget(new InfoComponent());
        CloudConfigManager.LOG.info("=== StatusBar.update create ===");
      }
      else {
        CloudConfigManager.LOG.info("=== StatusBar.update another widget: " + widget + " ===");
      }
    }
  }

  /**
   * Used by the action update methods below to hide their entries unless the status is exactly
   * JBA_CONNECTED.
   */
  private static boolean isConnected() {
    return CloudConfigManager.getInstance().getStatusInfo() == StatusInfo.JBA_CONNECTED;
  }

  private static void showOfflineMessage() {
    offDialogsAsSheets();
    Messages.showInfoMessage(CloudConfigBundle.message("offline.dialog.message"), CloudConfigBundle.message("offline.dialog.title"));
    resetDialogsAsSheets();
  }

  private static void showUpdateApiDialog() {
    offDialogsAsSheets();
    // Only an OK exit code starts doUpdateApi; Cancel or closing the dialog does nothing. The
    // registry value is restored before the update starts.
    int exitCode = Messages
      .showOkCancelDialog(CloudConfigBundle.message("update.api.dialog.message"),
                          CloudConfigBundle.message("dialog.title"),
                          CloudConfigBundle.message("update.api.dialog.button"), Messages.CANCEL_BUTTON, Messages.getInformationIcon());
    resetDialogsAsSheets();
    if (exitCode == Messages.OK) {
      CloudConfigManager.getInstance().doUpdateApi();
    }
  }

  /**
   * Builds a deferred callback, used as the success handler of connect and IO calls, that looks up
   * the widget component only when it runs. If the status bar or widget is gone by then it returns
   * silently. The text is chosen at run time: JBA_IO_ERROR gives the error text, otherwise a
   * pending plugin update gives the update text, otherwise the connected text.
   */
  private static Runnable showPopupMessage(@Nullable Project project) {
    return () -> {
      StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
      if (statusBar == null) return;
      JComponent component = ((IdeStatusBarImpl)statusBar).getWidgetComponent(ID);
      if (component == null) return;
      CloudConfigManager manager = CloudConfigManager.getInstance();
      String message = CloudConfigBundle.message(manager.getStatusInfo() == StatusInfo.JBA_IO_ERROR ?
                                                 "error.connected.message"
                                                 : manager.hasPluginsUpdate() ? "update.plugins.message" : "connected.message");
      // new Point() anchors the tooltip at the widget component's own origin (0, 0).
      IdeTooltip tooltip = new IdeTooltip(component, new Point(), new JLabel(message));
      IdeTooltipManager.getInstance().show(tooltip, true, false);
    };
  }

  public static void showStartNotification() {
    Notification notification =
      new Notification(GROUP.getDisplayId(), CloudConfigBundle.message("accepted.title"), CloudConfigBundle.message("accepted.message"),
                       NotificationType.INFORMATION);
    notification.setIcon(AllIcons.General.Settings);
    notification.addAction(new NotificationAction(CloudConfigBundle.message("enable.cloud.action")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        // The project is read from the event before the notification is expired, and the popup
        // callback is bound to that project.
        Project project = e.getProject();
        notification.expire();
        connectInstance(showPopupMessage(project));
      }
    });
    // No project is passed, so the notification is not tied to a single project.
    notification.notify(null);
  }

  public static void showUpdateApiNotification() {
    Notification notification =
      new Notification(GROUP.getDisplayId(), CloudConfigBundle.message("dialog.title"),
                       CloudConfigBundle.message("update.api.notification.message"),
                       NotificationType.INFORMATION);
    notification.setIcon(AllIcons.General.Settings);
    notification.addAction(new NotificationAction(CloudConfigBundle.message("update.api.action")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        notification.expire();
        showUpdateApiDialog();
      }
    });
    notification.notify(null);
  }

  public static void showErrorMessage(@Nullable String message) {
    // A null, empty or whitespace-only message is replaced by the bundle's default error text
    // before the dialog is built.
    if (StringUtil.isEmptyOrSpaces(message)) message = CloudConfigBundle.message("default.error.message");
    showErrorMessage(message, CloudConfigBundle.message("error.message.title"));
  }

  private static void showErrorMessage(@NotNull String message, @NotNull String title) {
    offDialogsAsSheets();
    Messages.showErrorDialog(message, title);
    resetDialogsAsSheets();
  }

  /**
   * Two flows depending on status. For JBA_NOT_CONNECTED a two-button dialog returns null on
   * cancel, otherwise the auto-update checkbox state, and connectFirstInstance(false, ...)
   * follows. For any other status a three-button dialog is shown; exit code Messages.OK leads to
   * connectThisInstance(true, false, ...), Messages.NO to connectFirstInstance(true, ...), and
   * anything else changes nothing.
   */
  private static void connectInstance(@NotNull Runnable successRun) {
    CloudConfigManager manager = CloudConfigManager.getInstance();
    if (manager.getStatusInfo() == StatusInfo.JBA_NOT_CONNECTED) {
      Boolean result = MyMessages.showDialog("connect.message", "connect.button", "connect.plugins.auto", null);
      if (result != null) {
        manager.setAutoUpdatePlugins(result);
        manager.connectFirstInstance(false, successRun);
      }
    }
    else {
      // One-element array because the lambda cannot assign a captured local; the exit function
      // stores the checkbox state here, and it is read after the dialog closes.
      final boolean[] autoUpdatePlugins = new boolean[1];
      int result = MyMessages.showCheckboxDialog(CloudConfigBundle.message("connect.this.message", getUserLogin()), new String[]{
                                                   CloudConfigBundle.message("connect.this.remote.button"),
                                                   CloudConfigBundle.message("connect.this.local.button"), Messages.CANCEL_BUTTON
                                                 }, CloudConfigBundle.message("connect.plugins.auto"), (exitCode, checkBox) -> {
          autoUpdatePlugins[0] = checkBox.isSelected();
          return exitCode;
        }, null);
      // The auto-update flag is stored only for the two connect choices, so cancelling leaves the
      // previous setting untouched.
      if (result == Messages.OK || result == Messages.NO) {
        manager.setAutoUpdatePlugins(autoUpdatePlugins[0]);
        if (result == Messages.OK) {
          manager.connectThisInstance(true, false, successRun);
        }
        else {
          manager.connectFirstInstance(true, successRun);
        }
      }
    }
  }

  /**
   * On macOS only, saves the current "ide.mac.message.dialogs.as.sheets" value and sets it to
   * false for the dialog that follows; on other systems neither this nor the reset touches the
   * registry.
   */
  private static void offDialogsAsSheets() {
    if (SystemInfo.isMac) {
      RegistryValue value = Registry.get("ide.mac.message.dialogs.as.sheets");
      myOldRegistryValue = value.asBoolean();
      value.setValue(false);
    }
  }

  private static void resetDialogsAsSheets() {
    if (SystemInfo.isMac) {
      Registry.get("ide.mac.message.dialogs.as.sheets").setValue(myOldRegistryValue);
    }
  }

  private static void showLoginDialog() {
    CloudConfigManager manager = CloudConfigManager.getInstance();
    // The login field is editable when the account was not found or the instance is not locally
    // connected; the stored login is never cleared on this path.
    showLoginDialog(manager.getStatusInfo() == StatusInfo.JBA_NOT_FOUND || !manager.isLocalConnected(), false);
  }

  private static void showLoginDialog(boolean editLogin, boolean clearLogin) {
    // After the login dialog completes, updateClient runs so the manager picks up the new
    // credentials.
    CloudConfigClientUtil.showLoginDialog(editLogin, clearLogin, () -> CloudConfigManager.getInstance().updateClient(),
                                          CloudConfigManager.LOG);
  }

  private static @NotNull String getUserLogin() {
    // When the client has no stored login, the fixed fallback text is shown instead of an empty
    // name.
    return StringUtil.defaultIfEmpty(CloudConfigClientUtil.getUserLogin(), "User from Toolbox App");
  }

  private static class MyMessages extends Messages {

    /**
     * Builds and shows a modal checkbox dialog with the given buttons, optional exit function and
     * optional second checkbox, and returns the dialog's exit code after restoring the registry
     * value.
     */
    public static int showCheckboxDialog(String message, @NotNull String[] options, String checkboxText,
                                         @Nullable PairFunction<Integer, JCheckBox, Integer> exitFunc,
                                         @Nullable Computable<JCheckBox> secondCheckboxProvider) {
      offDialogsAsSheets();
      TwoStepConfirmationDialog dialog =
        // forces the buttons onto one line
        new TwoStepConfirmationDialog(message, CloudConfigBundle.message("dialog.title"), options, checkboxText, false, 0, 0,
                                      getInformationIcon(), exitFunc) {
          @Override
          protected JComponent createSouthPanel() {
            // Alignment must be set before super builds the south panel, or the buttons keep their
            // default alignment.
            setButtonsAlignment(SwingConstants.RIGHT);
            return super.createSouthPanel();
          }

          @Override
          protected @NotNull JPanel createButtonsPanel(@NotNull List <? extends JButton> buttons) {
            JPanel panel = new NonOpaquePanel();
            for (JButton button: buttons) {
              panel.add(button);
            }
            // Custom layout: every button except the last gets the common maximum size, the last
            // keeps its own preferred width, and all are packed against the right edge with hgap
            // between them. It needs at least one button, since it always reads the last
            // component.
            panel.setLayout(new LayoutManager() {
              // Gap of 8 on Leopard-level macOS under the IntelliJ look and feel, 0 on such macOS
              // otherwise, and 5 on every other system.
              final int hgap = SystemInfo.isMacOSLeopard?UIUtil.isUnderIntelliJLaF()?8:0:5;

              @Override
              public void addLayoutComponent(String name, Component comp) {
              }
              @Override
              public void removeLayoutComponent(Component comp) {
              }
              @Override public Dimension minimumLayoutSize(Container parent) { return preferredLayoutSize(parent); }
              @Override
              public Dimension preferredLayoutSize(Container parent) {
                Insets insets = parent.getInsets();
                // Counts the buttons other than the last. Example: three buttons with widest 100,
                // last preferred 80 and hgap 5 give width insets + 2*100 + (80 + scale(50)) + 2*5;
                // the last button's preferred width is padded by scale(50) here but not in
                // layoutContainer.
                int components = parent.getComponentCount()-1;
                Dimension size = calculateSize(parent);
                int lastWidth = parent.getComponent(components).getPreferredSize().width + scale(50);
                return new Dimension(insets.left + insets.right + components * size.width + lastWidth + components * hgap,
                                     insets.top + insets.bottom + size.height);
              }

              // Returns the largest preferred width and the largest preferred height over all
              // buttons, the last one included.
              private @NotNull Dimension calculateSize(@NotNull Container parent) {
                int components = parent.getComponentCount();
                Dimension size = new Dimension();
                for(int i = 0; i < components; ++i) {
                  Component component = parent.getComponent(i);
                  Dimension d = component.getPreferredSize();
                  if (size.width < d.width) size.width = d.width;
                  if (size.height < d.height) size.height = d.height;
                }
                return size;
              }
              @Override
              public void layoutContainer(Container parent) {
                Insets insets = parent.getInsets();
                Dimension size = calculateSize(parent);
                // Places the last button flush right, then walks leftwards. Example: parent width
                // 400, right inset 0, last width 80 puts it at x = 320; with a common width of 100
                // and hgap 5 the next button goes to x = 215, then x = 110.
                int index = parent.getComponentCount()-1;
                Component lastButton = parent.getComponent(index--);
                int lastWidth = lastButton.getPreferredSize().width;
                int x = parent.getWidth() - insets.right - lastWidth;
                int y = insets.top;
                lastButton.setBounds(x, y, lastWidth, size.height);
                while (index >= 0) {
                  x -= hgap + size.width;
                  parent.getComponent(index--).setBounds(x, y, size.width, size.height);
                }
              }
            });
            return panel;
          }

          @Override
          protected JComponent createNorthPanel() {
            // On macOS, a single-line message gets a custom north panel with the icon beside a
            // vertical stack of message label and checkbox 12 scaled pixels apart; multi-line
            // messages and other systems use the default panel.
            if (SystemInfo.isMac && !myMessage.contains("\n")) {
              JPanel panel = createIconPanel();
              JPanel messagePanel = new JPanel(new VerticalLayout(scale(12)));
              messagePanel.add(new JLabel(myMessage));
              messagePanel.add(createCheckComponent());
              panel.add(messagePanel, BorderLayout.CENTER);
              return panel;
            }
            return super.createNorthPanel();
          }

          @Override
          protected @NotNull JComponent createCheckComponent() {
            // The border is applied before any wrapping, so the first checkbox keeps its
            // per-system spacing in both branches.
            JComponent component = super.createCheckComponent();
            applyCheckboxBorder(component);
            if (secondCheckboxProvider != null) {
              // The second checkbox sits directly below the first, with no gap on Windows and a
              // 12-pixel scaled gap elsewhere.
              JPanel panel = new JPanel(new VerticalLayout(SystemInfo.isWindows ? 0 : scale(12)));
              panel.add(component);
              JCheckBox checkBox = secondCheckboxProvider.compute();
              applyCheckboxBorder(checkBox);
              panel.add(checkBox);
              return panel;
            }
            return component;
          }

          // Per-system spacing: Windows gets 7 scaled pixels on top and the same below, or 0 below
          // under Darcula; macOS with a multi-line message gets 6 (Darcula) or 7 above and below;
          // Linux gets 7 on top only. Any other case keeps the default border.
          private void applyCheckboxBorder(@NotNull JComponent component) {
            if (SystemInfo.isWindows) {
              int top = scale(7);
              int bottom = StartupUiUtil.isUnderDarcula() ? 0 : top;
              component.setBorder(BorderFactory.createEmptyBorder(top, 0, bottom, 0));
            }
            else if (SystemInfo.isMac && myMessage.contains("\n")) {
              int offset = scale(StartupUiUtil.isUnderDarcula() ? 6 : 7);
              component.setBorder(BorderFactory.createEmptyBorder(offset, 0, offset, 0));
            }
            else if (SystemInfo.isLinux) {
              component.setBorder(BorderFactory.createEmptyBorder(scale(7), 0, 0, 0));
            }
          }
        };
      // The exit code is read after show returns, once the registry value has been restored.
      dialog.show();
      resetDialogsAsSheets();
      return dialog.getExitCode();
    }

    /**
     * Two-button variant. The exit function turns OK with the checkbox ticked into OK, OK unticked
     * into NO and anything else into CANCEL; the return then maps CANCEL to null, OK to true and
     * NO to false.
     */
    @Nullable
    public static Boolean showDialog(@NotNull String messageKey, @NotNull String okButtonKey, @NotNull String checkBoxKey,
                                     @Nullable Computable<JCheckBox> secondCheckbox) {
      int result = showCheckboxDialog(CloudConfigBundle.message(messageKey),
                                      new String[]{CloudConfigBundle.message(okButtonKey), Messages.CANCEL_BUTTON},
                                      CloudConfigBundle.message(checkBoxKey), (exitCode, checkBox) -> {
          if (exitCode == Messages.OK) {
            return checkBox.isSelected() ? Messages.OK : Messages.NO;
          }
          return Messages.CANCEL;
        }, secondCheckbox);
      return result == Messages.CANCEL ? null : result == Messages.OK;
    }

    /**
     * One table row of the self-settings dialog: state keeps the original entry with its original
     * type, type holds the edited value, and entries that share its description are kept as
     * children.
     */
    private static class EditConfigState {
      public ConfigState state;
      public ConfigState.Type type;
      private List<ConfigState> myChildStates;

      private EditConfigState(@NotNull ConfigState state) {
        this.state = state;
        type = state.type;
      }
      public boolean isModified() {
        return type != state.type;
      }
      public void addChild(@NotNull ConfigState childState) {
        // Children must start with the leader's type, so a single edited value can be applied to
        // the whole group.
        assert type == childState.type;
        if (myChildStates == null) myChildStates = new ArrayList<>();
        myChildStates.add(childState);
      }
      /**
       * Appends the leader and then each child, every one paired with the same edited type.
       */
      public void getResult(@NotNull List<Pair<ConfigState, ConfigState.Type>> newStates) {
        newStates.add(Pair.create(state, type));
        if (myChildStates != null) {
          for(ConfigState childState : myChildStates) newStates.add(Pair.create(childState, type));
        }
      }
    }
    /**
     * Two-column model (description, type) over the manager's self settings, grouped by
     * description; myOkHandler keeps the dialog's OK button in step with edits.
     */
    private static class SelfConfigsModel extends AbstractTableModel {
      final List<EditConfigState> myStates = new ArrayList<>();
      Runnable myOkHandler;

      private SelfConfigsModel() {
        // Groups by description in first-seen order. Example: settings A, B, A give two rows, and
        // the second A becomes a child of the first row.
        Map<String, EditConfigState> titleToState = new HashMap<>();
        for(ConfigState setting : CloudConfigManager.getInstance().getSelfSettings()) {
          String title = setting.info.description;
          EditConfigState state = titleToState.get(title);
          if (state == null) {
            myStates.add(state = new EditConfigState(setting));
            titleToState.put(title, state);
          }
          else {
            state.addChild(setting);
          }
        }
      }

      @Override
      public int getRowCount() {
        return myStates.size();
      }

      @Override
      public int getColumnCount() {
        return 2;
      }

      /**
       * Column 0 is a plain label and column 1 a combo display; both gray out rows whose type is
       * not Enable. A new renderer is built on every call.
       */
      public @NotNull TableCellRenderer getRenderer(int column) {
        return column == 0 ?
               new DefaultTableCellRenderer() {
                 @Override
                 public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                   super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                   customizeColor(this, myStates.get(row).type, isSelected);
                   return this;
                 }
               } :
               new ComboBoxTableRenderer<ConfigState.Type>(null) {
                 @Override
                 protected void customizeComponent(ConfigState.Type value, JTable table, boolean isSelected) {
                   super.customizeComponent(value, table, isSelected);
                   customizeColor(this, value, isSelected);
                 }
                 @Override
                 protected @NotNull String getTextFor(@NotNull ConfigState.Type value) {
                   return value.getText();
                 }
               };
      }

      /**
       * Column 0 has no editor, matching isCellEditable, which allows only column 1.
       */
      public @Nullable TableCellEditor getEditor(int column) {
        return column == 0 ?
               null :
               new ComboBoxTableRenderer<ConfigState.Type>(ConfigState.Type.values()) {
                 @Override
                 public boolean isCellEditable(EventObject event) {
                   // Editing starts on a single mouse click; keyboard and other non-mouse events
                   // never start editing.
                   if (event instanceof MouseEvent) {
                     return ((MouseEvent)event).getClickCount() >= 1;
                   }
                   return false;
                 }
                 @Override
                 protected boolean isApplicable(ConfigState.Type value, int row) {
                   // DisableLocally is reported as not applicable for a row whose original type is
                   // Disable; every other value is applicable on every row.
                   if (value == ConfigState.Type.DisableLocally) {
                     return myStates.get(row).state.type != ConfigState.Type.Disable;
                   }
                   return true;
                 }
                 @Override
                 protected @NotNull String getTextFor(@NotNull ConfigState.Type value) {
                   return value.getText();
                 }
               };
      }

      @Override
      public Object getValueAt(int row, int column) {
        EditConfigState state = myStates.get(row);
        // Column 0 shows the leader's description, and column 1 shows the edited type rather than
        // the original one.
        return column == 0 ? state.state.info.description : state.type;
      }
      @Override
      public void setValueAt(Object value, int row, int column) {
        // Assumes column 1 and that setOkButton has already set myOkHandler; after each edit the
        // OK button state is recomputed.
        myStates.get(row).type = (ConfigState.Type)value;
        myOkHandler.run();
      }
      @Override
      public boolean isCellEditable(int row, int column) {
        return column == 1;
      }
      /**
       * OK is enabled only when some row is modified and some row, not necessarily the same one,
       * has type Enable. Example: one row changed to Disable while another is still Enable enables
       * it; if every row is non-Enable it stays disabled. The handler runs once right away to set
       * the initial state.
       */
      public void setOkButton(@NotNull Action okButton) {
        myOkHandler = () -> {
          boolean modified = false;
          boolean enabled = false;
          for(EditConfigState state : myStates) {
            if (state.isModified()) {
              modified = true;
            }
            if (state.type == ConfigState.Type.Enable) {
              enabled = true;
            }
            if (modified && enabled) {
              break;
            }
          }
          okButton.setEnabled(modified && enabled);
        };
        myOkHandler.run();
      }
    }
    /**
     * Wraps a PluginState with a pending Operation; it starts as Auto, or as SkipLocally or
     * SkipEverywhere when the plugin is already skipped locally or everywhere.
     */
    private static class EditPluginState {
      private final PluginState myState;
      private Operation myOperation = Operation.Auto;
      EditPluginState(@NotNull PluginState state) {
        myState = state;
        if (state.skip) {
          myOperation = state.local ? Operation.SkipLocally : Operation.SkipEverywhere;
        }
      }
      /**
       * Option-only instance with no PluginState, used as a combo choice; methods that read
       * myState cannot be called on it.
       */
      private EditPluginState(@NotNull Operation operation) {
        myState = null;
        myOperation = operation;
      }
      /**
       * One option per Operation value, in enum order, for the editor combo list.
       */
      public static EditPluginState @NotNull [] getStates() {
        Operation[] values = Operation.values();
        EditPluginState[] states = new EditPluginState[values.length];
        for(int i = 0; i < values.length; ++i) {
          states[i] = new EditPluginState(values[i]);
        }
        return states;
      }

      /**
       * Describes the plugin's present condition, which is the reverse of its pending type:
       * Install means it is not installed, Uninstall that it is installed, Disable that it is
       * enabled, and any other type that it is disabled.
       */
      @NotNull
      public String getPluginStatus() {
        switch (myState.type) {
          case Install:
            return "Not Installed";
          case Uninstall:
            return "Installed";
          case Disable:
            return "Enabled";
          default:
            return "Disabled";
        }
      }
      @NotNull
      public String getOperationName(Operation operation) {
        switch (operation) {
          case Revert:
            return getRevertName();
          case SkipEverywhere:
            return "Skip Everywhere";
          case SkipLocally:
            return "Skip";
          default:
            return myState.type.name();
        }
      }
      @NotNull
      private String getRevertName() {
        switch (myState.type) {
          case Install:
            return "Uninstall Everywhere";
          case Uninstall:
            return "Install Everywhere";
          case Disable:
            return "Enable Everywhere";
          default:
            return "Disable Everywhere";
        }
      }
      /**
       * Returns null when the chosen skip matches the skip already recorded, meaning nothing
       * changes. Example: a locally skipped plugin with SkipLocally gives null, while
       * SkipEverywhere is returned. A plugin that is not skipped returns its operation as is, Auto
       * included.
       */
      @Nullable
      public Operation getOperation() {
        if (myState.skip) {
          if (myState.local) {
            if (myOperation == Operation.SkipLocally) return null;
          }
          else if (myOperation == Operation.SkipEverywhere) return null;
        }
        return myOperation;
      }

      /**
       * Equality looks only at the operation, so a row's value matches the option instance with
       * the same operation.
       */
      @Override
      public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditPluginState)) return false;

        EditPluginState state = (EditPluginState)o;

        if (myOperation != state.myOperation) return false;

        return true;
      }
    }
    /**
     * Plugin table model with a name column, which appends each plugin's current status, and an
     * operation combo column; myStates is keyed by descriptor and filled in the constructor.
     */
    private static class PluginModel extends PluginTableModel {
      final Map<IdeaPluginDescriptor, EditPluginState> myStates = new HashMap<>();
      Runnable myOkHandler;
      PluginModel() {
        //noinspection AnonymousInnerClassWithTooLargeAnalysisScope
        columns = new ColumnInfo[]{
          new PluginManagerColumnInfo(PluginManagerColumnInfo.COLUMN_NAME) {
            @Override
            public TableCellRenderer getRenderer(IdeaPluginDescriptor descriptor) {
              return descriptor == null ? null : new PluginsTableRenderer(descriptor, false) {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                  Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                  // Expects every rendered descriptor to be present in myStates. The status is
                  // appended in regular style when the row is selected and in gray otherwise; the
                  // cell tooltip is removed.
                  myName.append(" ").append(myStates.get(myPluginDescriptor).getPluginStatus(),
                                            isSelected ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.GRAY_ATTRIBUTES);
                  ((JComponent)component).setToolTipText(null);
                  myName.setForeground(UIUtil.getCellColors(table, isSelected, row, column).getFirst());
                  return component;
                }
              };
            }
          },
          new ColumnInfo<IdeaPluginDescriptor, EditPluginState>("") {
            @Override
            @Nullable
            public EditPluginState valueOf(IdeaPluginDescriptor descriptor) {
              return descriptor == null ? null : myStates.get(descriptor);
            }
            @Override
            public boolean isCellEditable(IdeaPluginDescriptor descriptor) {
              return true;
            }
            @Override
            @Nullable
            public TableCellRenderer getRenderer(IdeaPluginDescriptor descriptor) {
              // The renderer gets the row's own state, so getOperationName can read its
              // PluginState; rows with no effective change are grayed unless selected.
              return descriptor == null ? null : new ComboBoxTableRenderer<EditPluginState>((EditPluginState[])null) {
                @Override
                protected @NotNull String getTextFor(@NotNull EditPluginState value) {
                  return value.getOperationName(value.myOperation);
                }
                @Override
                protected void customizeComponent(EditPluginState value, JTable table, boolean isSelected) {
                  super.customizeComponent(value, table, isSelected);
                  if (!isSelected && value.getOperation() == null) setForeground(SimpleTextAttributes.GRAYED_ATTRIBUTES.getFgColor());
                }
              };
            }
            @Override
            public TableCellEditor getEditor(IdeaPluginDescriptor descriptor) {
              // The options come from getStates and carry no PluginState, so getTextFor resolves
              // names through myValue, the last value passed to customizeComponent, instead of
              // through the option itself. Calling getOperationName on an option directly would
              // dereference its null state for Revert and default operations.
              return new ComboBoxTableRenderer<EditPluginState>(EditPluginState.getStates()) {
                private EditPluginState myValue;
                @Override
                public boolean isCellEditable(EventObject event) {
                  if (event instanceof MouseEvent) {
                    return ((MouseEvent)event).getClickCount() >= 1;
                  }
                  return false;
                }
                @Override
                protected @NotNull String getTextFor(@NotNull EditPluginState value) {
                  return myValue.getOperationName(value.myOperation);
                }
                @Override
                protected ListSeparator getSeparatorAbove(EditPluginState value) {
                  // A separator above SkipLocally sets the skip choices apart from the others.
                  return value.myOperation == Operation.SkipLocally ? new ListSeparator() : null;
                }
                @Override
                protected void customizeComponent(EditPluginState value, JTable table, boolean isSelected) {
                  myValue = value;
                  super.customizeComponent(value, table, isSelected);
                  // Unlike the renderer, the editor grays a no-change value even when it is
                  // selected.
                  if (value.getOperation() == null) setForeground(SimpleTextAttributes.GRAYED_ATTRIBUTES.getFgColor());
                }
              };
            }
            @Override
            public void setValue(IdeaPluginDescriptor descriptor, EditPluginState value) {
              // Copies only the chosen operation onto the row's existing state, which keeps its
              // PluginState, then recomputes OK.
              myStates.get(descriptor).myOperation = value.myOperation;
              PluginModel.this.myOkHandler.run();
            }
          }
        };
        // Installed/uninstalled plugins are added first; a descriptor that shows up again in the
        // enabled/disabled list is skipped by addItems, so its first state wins.
        CloudConfigManager manager = CloudConfigManager.getInstance();
        addItems(manager.getInstalledUninstalledPlugins());
        addItems(manager.getEnabledDisabledPlugins());
      }
      /**
       * OK is enabled when any row has a non-null operation. Because a plugin that is not skipped
       * returns Auto, any such row alone enables OK. The handler runs once right away.
       */
      public void setOkButton(@NotNull Action okButton) {
        myOkHandler = () -> {
          boolean result = false;
          for(EditPluginState renderer : myStates.values()) {
            if (renderer.getOperation() != null) {
              result = true;
              break;
            }
          }
          okButton.setEnabled(result);
        };
        myOkHandler.run();
      }
      /**
       * The descriptor is added to view and to myStates together, so every row shown has a state.
       */
      private void addItems(@NotNull List<PluginState> states) {
        for(PluginState state : states) {
          if (!myStates.containsKey(state.plugin)) {
            view.add(state.plugin);
            myStates.put(state.plugin, new EditPluginState(state));
          }
        }
      }
      @Override
      public int getNameColumn() {
        return 0;
      }
      @Override
      public boolean isSortable() {
        return false;
      }
    }
    /**
     * Builds the model before the dialog, shows the message with the settings table in the center
     * panel, and wires the OK button to the model; after OK, only modified rows are sent to
     * editStates.
     */
    public static void showSelfSettingsDialog() {
      SelfConfigsModel model = new SelfConfigsModel();
      offDialogsAsSheets();
      TwoStepConfirmationDialog dialog =
        new TwoStepConfirmationDialog(CloudConfigBundle.message("self.settings.dialog.message"),
                                      CloudConfigBundle.message("self.settings.dialog.title"),
                                      new String[]{CloudConfigBundle.message("plugins.dialog.button"), Messages.CANCEL_BUTTON}, null,
                                      false, 0, 0, null, (exitCode, checkBox) -> exitCode) {
          JBTable myTable;
          @Override
          protected String getDimensionServiceKey() {
            return "cloudConfig.SelfSettingsDialog";
          }
          @Override
          protected JComponent createNorthPanel() {
            return null;
          }
          @Override
          protected JComponent createCenterPanel() {
            JPanel messagePanel = createMessagePanel();
            messagePanel.add(createCheckComponent());
            return messagePanel;
          }
          @Override
          protected @NotNull JComponent createCheckComponent() {
            setButtonsAlignment(SwingConstants.RIGHT);
            // The renderer is chosen per column from the model instead of per value class.
            myTable = new JBTable(model) {
              @Override
              public TableCellRenderer getCellRenderer(int row, int column) {
                return model.getRenderer(column);
              }
            };
            myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            myTable.setShowGrid(false);
            myTable.setTableHeader(null);
            TableColumnModel columnModel = myTable.getColumnModel();
            columnModel.setColumnMargin(0);
            JScrollPane pane = ScrollPaneFactory.createScrollPane(myTable);
            // The width follows the table's preferred viewport and the height is fixed at 200
            // scaled pixels; the dimension service key lets the user's resize be kept.
            int width = myTable.getPreferredScrollableViewportSize().width;
            pane.setPreferredSize(new Dimension(width, scale(200)));
            for(int i = 0, size = columnModel.getColumnCount(); i < size; ++i) {
              columnModel.getColumn(i).setCellEditor(model.getEditor(i));
            }

            // The type column is fixed at 150 scaled pixels, so the description column takes the
            // remaining width.
            TableColumn column1 = columnModel.getColumn(1);
            int columnWidth = scale(150);
            column1.setMinWidth(columnWidth);
            column1.setMaxWidth(columnWidth);

            return pane;
          }
          public JComponent getPreferredFocusedComponent() {
            return myTable;
          }
          @Override
          protected @NotNull Action[] createActions() {
            Action[] actions = super.createActions();
            // actions[0] is taken to be the first option button, the confirm button, whose enabled
            // state the model then controls.
            model.setOkButton(actions[0]);
            return actions;
          }

          @Override
          protected String getHelpId() {
            return "cloud-config.self-settings-dialog";
          }
        };
      dialog.show();
      resetDialogsAsSheets();
      if (dialog.getExitCode() == Messages.OK) {
        List<Pair<ConfigState, ConfigState.Type>> newStates = new ArrayList<>();
        for(EditConfigState state : model.myStates) {
          if (state.isModified()) {
            // Each modified row contributes its leader and all children, each paired with the new
            // type.
            state.getResult(newStates);
          }
        }
        CloudConfigManager.getInstance().editStates(newStates);
      }
    }
    private static void customizeColor(@NotNull JComponent component, @NotNull ConfigState.Type value, boolean isSelected) {
      // Selected rows keep the table's selection color; only unselected non-Enable values are
      // grayed.
      if (!isSelected && value != ConfigState.Type.Enable) component.setForeground(SimpleTextAttributes.GRAY_ATTRIBUTES.getFgColor());
    }
    /**
     * Same dialog structure as the self-settings dialog, with a PluginTable over PluginModel
     * instead of a plain table.
     */
    public static void showPluginsDialog() {
      PluginModel pluginModel = new PluginModel();
      offDialogsAsSheets();
      TwoStepConfirmationDialog dialog =
        new TwoStepConfirmationDialog(CloudConfigBundle.message("plugins.dialog.message"),
                                      CloudConfigBundle.message("plugins.dialog.title"),
                                      new String[]{CloudConfigBundle.message("plugins.dialog.button"), Messages.CANCEL_BUTTON}, null,
                                      false, 0, 0, null, (exitCode, checkBox) -> exitCode) {
          PluginTable myTable;
          @Override
          protected String getDimensionServiceKey() {
            return "cloudConfig.PluginsDialog";
          }
          @Override
          protected JComponent createNorthPanel() {
            return null;
          }
          @Override
          protected JComponent createCenterPanel() {
            JPanel messagePanel = createMessagePanel();
            messagePanel.add(createCheckComponent());
            return messagePanel;
          }
          @Override
          protected @NotNull JComponent createCheckComponent() {
            setButtonsAlignment(SwingConstants.RIGHT);

            myTable = new PluginTable(pluginModel);
            JScrollPane pane = ScrollPaneFactory.createScrollPane(myTable);
            int width = myTable.getPreferredScrollableViewportSize().width;
            pane.setPreferredSize(new Dimension(width, scale(200)));

            myTable.setColumnWidth(1, scale(150));

            return pane;
          }

          public JComponent getPreferredFocusedComponent() {
            return myTable;
          }
          @Override
          protected @NotNull Action[] createActions() {
            Action[] actions = super.createActions();
            pluginModel.setOkButton(actions[0]);
            return actions;
          }
          @Override
          protected String getHelpId() {
            return "cloud-config.plugin-dialog";
          }
        };
      dialog.show();
      resetDialogsAsSheets();
      if (dialog.getExitCode() == Messages.OK) {
        // Sends one (PluginState, operation) pair for each row whose operation is non-null, so
        // unchanged skips are left out.
        CloudConfigManager.getInstance().executePlugins(pluginModel
                                                          .myStates
                                                          .values()
                                                          .stream()
                                                          .filter(state-> state.getOperation() != null)
                                                          .map(state->Pair.create(state.myState, state.getOperation())).collect(
          Collectors.toList()));
      }
    }
  }

  /**
   * Icon-style widget whose icon, tooltip, popup titles and actions are rebuilt on each update; a
   * null myActions makes a click run a status-specific handler instead of opening a popup.
   */
  private static class InfoComponent implements StatusBarWidget, StatusBarWidget.IconPresentation, DumbAware {
    private StatusBar myStatusBar;
    private Icon myIcon = EmptyIcon.ICON_16;
    private String myTooltip;
    private DefaultActionGroup myActions;
    private String myPopupTitle;
    private String myPopupBottomTitle;
    @Override
    public void install(@NotNull StatusBar statusBar) {
      // myStatusBar must be set before update, which always calls back into it.
      myStatusBar = statusBar;
      update();
    }

    /**
     * Clears the popup fields and tooltip, then sets the new ones from the status. Cases fall
     * through: JBA_NOT_FOUND without a local connection goes on to the OFFLINE check, and OFFLINE
     * without a JBA account reaches DISABLED, which breaks out to removeWidget. Example:
     * JBA_NOT_FOUND with neither a local connection nor an offline JBA account removes the widget.
     */
    public void update() {
      myActions = null;
      myTooltip = null;
      myPopupBottomTitle = null;
      myPopupTitle = null;
      CloudConfigManager manager = CloudConfigManager.getInstance();
      switch (manager.getStatusInfo()) {
        case JBA_NOT_FOUND:
          if (manager.isLocalConnected()) {
            myIcon = CloudConfigIcons.Not_connected;
            myTooltip = CloudConfigBundle.message("login.message");
            myStatusBar.updateWidget(ID);
            return;
          }
        case OFFLINE:
          if (manager.isOfflineWithJBA()) {
            myIcon = CloudConfigIcons.Not_connected;
            myTooltip = CloudConfigBundle.message("offline.message");
            myStatusBar.updateWidget(ID);
            return;
          }
        case DISABLED:
          break;
        case JBA_IO_ERROR:
          myIcon = CloudConfigIcons.Io_error;
          // Three tooltips for an IO error: generic text when there is no message, dedicated text
          // for "401", and otherwise the message inserted into the full error text.
          if (manager.getErrorMessage() == null) {
            myTooltip = CloudConfigBundle.message("error.connected.message");
            myStatusBar.updateWidget(ID);
            return;
          }
          else if ("401".equals(manager.getErrorMessage())) {
            myTooltip = CloudConfigBundle.message("error.401.message");
            myStatusBar.updateWidget(ID);
            return;
          }
          else {
            myTooltip = CloudConfigBundle.message("error.connected.full.message", manager.getErrorMessage());
            myStatusBar.updateWidget(ID);
            return;
          }
        case JBA_NOT_ACCEPTED:
          myIcon = CloudConfigIcons.Not_connected;
          myTooltip = CloudConfigBundle.message("not.accepted.message");
          createNotAcceptedActions();
          myStatusBar.updateWidget(ID);
          return;
        case JBA_IO_OPERATION:
          myIcon = CloudConfigIcons.Io_operation;
          myTooltip = CloudConfigBundle.message("io.operation.message");
          myStatusBar.updateWidget(ID);
          return;
        case JBA_NOT_CONNECTED:
        case JBA_THIS_NOT_CONNECTED:
          myIcon = CloudConfigIcons.Not_connected;
          myTooltip = CloudConfigBundle.message("not.connected.message");
          createNotConnectedActions();
          myStatusBar.updateWidget(ID);
          return;
        case JBA_CONNECTED:
          // When either update is pending the update icon is shown, and a pending API update takes
          // precedence over plugin updates for the tooltip.
          if (manager.hasPluginsUpdate() || manager.hasUpdateApi()) {
            myIcon = CloudConfigIcons.Update;
            myTooltip =
              CloudConfigBundle.message(
                manager.hasUpdateApi() ?
                "update.api.message" :
                "update.plugins.message");
          }
          else {
            myIcon = CloudConfigIcons.Connected;
            myTooltip = CloudConfigBundle.message("connected.message");
          }
          createConnectedActions();
          myStatusBar.updateWidget(ID);
          return;
        default:
          myStatusBar.updateWidget(ID);
          return;
      }
      myStatusBar.removeWidget(ID);
    }

    /**
     * Offers connect, change account (login editable and cleared first) and hide, separated from
     * each other.
     */
    private void createNotConnectedActions() {
      myActions = new DefaultActionGroup();
      myPopupTitle = CloudConfigBundle.message("not.connected.popup.title");
      myActions.addAction(new DumbAwareAction(CloudConfigBundle.message("enable.cloud.action")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          connectInstance(EmptyRunnable.INSTANCE);
        }
      });
      myActions.addSeparator();
      myActions.addAction(new DumbAwareAction(CloudConfigBundle.message("change.account.action")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          showLoginDialog(true, true);
        }
      });
      createHideAction();
    }

    /**
     * Appends a separator and an entry that disables the manager; it needs myActions to be created
     * already.
     */
    private void createHideAction() {
      myActions.addSeparator();
      myActions.addAction(new DumbAwareAction(CloudConfigBundle.message("hide.cloud.action")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          CloudConfigManager.getInstance().disable();
        }
      });
    }

    /**
     * The bottom line shows the user login. The update-API entry is added only when an API update
     * exists and the plugins entry only when some plugin update exists; each of these actions also
     * hides itself unless connected.
     */
    private void createConnectedActions() {
      myActions = new DefaultActionGroup();
      myPopupBottomTitle = CloudConfigBundle.message("connected.popup.bottom.title", getUserLogin());
      CloudConfigManager manager = CloudConfigManager.getInstance();
      myPopupTitle =
        CloudConfigBundle.message(manager.hasPluginsUpdate() ? "plugins.popup.title" : "connected.popup.title");
      if (manager.hasUpdateApi()) {
        myActions.add(new MyUpdateApiAction());
      }
      myActions.addAction(new MySelfSettingsAction());
      if (manager.hasPluginsUpdate() || manager.hasPluginsAnyUpdate()) {
        myActions.addAction(new MyPluginsAction());
      }
      myActions.add(new MyToggleAction());
      myActions.addSeparator();
      myActions.addAction(new MyDisableAction());
    }

    private void createNotAcceptedActions() {
      myActions = new DefaultActionGroup();
      myPopupTitle = CloudConfigBundle.message("not.connected.popup.title");
      createHideAction();
    }

    @Override
    public void dispose() {
      // Drops the status bar reference; update must not run on a disposed widget, since it
      // dereferences myStatusBar.
      myStatusBar = null;
    }

    @Override
    public @NotNull Icon getIcon() {
      return myIcon;
    }

    @Override
    public @Nullable String getTooltipText() {
      return myTooltip;
    }

    @Override
    public @Nullable Consumer<MouseEvent> getClickConsumer() {
      // Without actions: IO error "401" opens login, other IO errors refresh IO and then show the
      // status popup, OFFLINE shows the offline dialog, JBA_NOT_FOUND opens login, and any other
      // status does nothing. With actions, an action popup is shown above the widget.
      return event -> {
        CloudConfigManager manager = CloudConfigManager.getInstance();
        StatusInfo state = manager.getStatusInfo();
        if (myActions == null) {
          if (state == StatusInfo.JBA_IO_ERROR) {
            if ("401".equals(manager.getErrorMessage())) {
              showLoginDialog();
            }
            else {
              manager.updateIO(showPopupMessage(myStatusBar.getProject()));
            }
          }
          else if (state == StatusInfo.OFFLINE) {
            showOfflineMessage();
          }
          else if (state == StatusInfo.JBA_NOT_FOUND) {
            showLoginDialog();
          }
        }
        else {
          Component component = event.getComponent();
          // The title is padded with two spaces on each side, and the group's child count is
          // passed as the row limit so every entry, separators included, fits.
          ListPopup popup = JBPopupFactory.getInstance()
            .createActionGroupPopup("  " + myPopupTitle + "  ", myActions, DataManager.getInstance().getDataContext(component), false,
                                    null,
                                    myActions.getChildrenCount());
          if (myPopupBottomTitle != null) {
            popup.setAdText(myPopupBottomTitle, SwingConstants.CENTER);
          }
          // While the popup is open the widget's tooltip is hidden; it is restored on close. The
          // popup is placed right-aligned just above the widget. Example: widget at (1000, 800)
          // with width 20 and a 200x100 popup puts it at (820, 700).
          popup.addListener(new JBPopupListener() {
            String myIconTooltip;
            @Override
            public void beforeShown(@NotNull LightweightWindowEvent event) {
              myIconTooltip = myTooltip;
              myTooltip = null;
              Point location = component.getLocationOnScreen();
              Dimension size = popup.getSize();
              popup.setLocation(new Point(location.x + component.getWidth() - size.width, location.y - size.height));
            }
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
              myTooltip = myIconTooltip;
            }
          });
          popup.show(component);
        }
      };
    }

    @Override
    public @Nullable WidgetPresentation getPresentation() {
      return this;
    }

    @Override
    public @NotNull String ID() {
      return ID;
    }
  }

  public static class MyStartupActivity implements StartupActivity {
    @Override
    public void runActivity(@NotNull Project project) {
      // The widget is added only outside unit-test mode and when the status is not disabled; the
      // status bar returned for the project is used without a null check.
      if (!ApplicationManager.getApplication().isUnitTestMode() && CloudConfigManager.getInstance().getStatusInfo().notDisabled()) {
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
        StatusBarWidget widget = statusBar.getWidget(ID);
        if (widget == null) {
          statusBar.addWidget(new InfoComponent());
          CloudConfigManager.LOG.info("=== StatusBar.start create ===");
        }
        else {
          CloudConfigManager.LOG.info("=== StatusBar.start another widget: " + widget + " ===");
        }
      }
      else {
        CloudConfigManager.LOG.info("=== StatusBar ignored ===");
      }
    }
  }

  /**
   * Toggles automatic plugin updates in the manager; the entry is hidden unless connected.
   */
  public static class MyToggleAction extends ToggleAction implements DumbAware {
    public MyToggleAction() {
      super(CloudConfigBundle.message("plugins.auto.update"));
    }
    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      e.getPresentation().setEnabledAndVisible(isConnected());
    }
    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return CloudConfigManager.getInstance().isAutoUpdatePlugins();
    }
    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      CloudConfigManager.getInstance().setAutoUpdatePlugins(state);
    }
  }

  public static class MyDisableAction extends DumbAwareAction {
    public MyDisableAction() {
      super(CloudConfigBundle.message("disable.cloud.action"));
    }
    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setEnabledAndVisible(isConnected());
    }
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // The second checkbox is created here so its state can still be read after the dialog
      // closes; the main checkbox's state arrives as result, and null means cancelled.
      JCheckBox copySettingsBack = new JCheckBox(CloudConfigBundle.message("disconnect.copy.data"));
      Boolean result =
        MyMessages.showDialog("disconnect.message", "disconnect.button", "disconnect.remove.data", () -> copySettingsBack);
      if (result != null) {
        CloudConfigManager.getInstance().disconnect(result, copySettingsBack.isSelected());
      }
    }
  }

  /**
   * Opens the self-settings dialog; unlike the other connected-menu actions, it has no update
   * override.
   */
  public static class MySelfSettingsAction extends DumbAwareAction {
    public MySelfSettingsAction() {
      super(CloudConfigBundle.message("self.settings.action"));
    }
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      MyMessages.showSelfSettingsDialog();
    }
  }

  public static class MyPluginsAction extends DumbAwareAction {
    public MyPluginsAction() {
      super(CloudConfigBundle.message("update.plugins.action"));
    }
    @Override
    public void update(@NotNull AnActionEvent e) {
      CloudConfigManager manager = CloudConfigManager.getInstance();
      // Visible only when connected and some plugin update, pending or of any kind, exists.
      e.getPresentation().setEnabledAndVisible(isConnected() && (manager.hasPluginsUpdate() || manager.hasPluginsAnyUpdate()));
    }
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      MyMessages.showPluginsDialog();
    }
  }

  public static class MyUpdateApiAction extends DumbAwareAction {
    public MyUpdateApiAction() {
      super(CloudConfigBundle.message("update.api.action"));
    }
    @Override
    public void update(@NotNull AnActionEvent e) {
      // Visible only when connected and an API update is available.
      e.getPresentation().setEnabledAndVisible(isConnected() && CloudConfigManager.getInstance().hasUpdateApi());
    }
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      showUpdateApiDialog();
    }
  }

  /**
   * Group that shows its children only while connected.
   */
  public static class MenuGroup extends DefaultActionGroup implements DumbAware {
    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setEnabledAndVisible(isConnected());
    }
  }

  public static class MenuAction extends DumbAwareAction {
    @Override
    public void update(@NotNull AnActionEvent e) {
      CloudConfigManager manager = CloudConfigManager.getInstance();
      StatusInfo state = manager.getStatusInfo();
      // Shown for every state that actionPerformed handles. IO_ERROR is hidden while the manager
      // is still in a connected state.
      boolean value = state.in(StatusInfo.OFFLINE, StatusInfo.JBA_THIS_NOT_CONNECTED) ||
                      state.in(StatusInfo.DISABLED, StatusInfo.JBA_NOT_FOUND) ||
                      state.in(StatusInfo.JBA_NOT_CONNECTED, StatusInfo.JBA_IO_ERROR);
      if (state == StatusInfo.JBA_IO_ERROR && manager.isConnectedState()) value = false;
      e.getPresentation().setEnabledAndVisible(value);
    }
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Handles states in order: JBA_NOT_FOUND opens login, OFFLINE shows the offline dialog, and
      // DISABLED or IO error recompute the status first. The status is then read again, so a
      // recomputation that still ends in an IO error shows the error, while any other outcome runs
      // the connect flow.
      CloudConfigManager manager = CloudConfigManager.getInstance();
      StatusInfo state = manager.getStatusInfo();
      if (state == StatusInfo.JBA_NOT_FOUND) {
        showLoginDialog();
        return;
      }
      if (state == StatusInfo.OFFLINE) {
        showOfflineMessage();
        return;
      }
      if (state == StatusInfo.DISABLED || state == StatusInfo.JBA_IO_ERROR) manager.recalculateInitStatus(e.getProject());
      if (manager.getStatusInfo() == StatusInfo.JBA_IO_ERROR) {
        showErrorMessage(manager.getErrorMessage());
      }
      else {
        connectInstance(showPopupMessage(e.getProject()));
      }
    }
  }
}
