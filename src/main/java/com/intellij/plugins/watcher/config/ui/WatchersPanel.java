/*
 * Builds the settings panel that lists file watchers in a three-column table (enabled, name,
 * level) and moves them between that table and the stored project and application options. reset
 * loads getStoredState into the table model. Edits change WatcherInfo rows in place through the
 * table, dialogs and toolbar actions. isModified compares the rows with a fresh load, and apply
 * splits the rows by level into application watchers, project tasks and enabled global names
 * before reloading. New rows come from a template popup fed by the BackgroundTaskConsumer
 * extension point, from copying a row, or from importing an XML file, and export writes the chosen
 * rows to XML.
 */
package com.intellij.plugins.watcher.config.ui;

import com.intellij.configurationStore.JbXmlOutputter;
import com.intellij.icons.AllIcons;
import com.intellij.ide.actionsOnSave.ActionsOnSaveConfigurable;
import com.intellij.ide.util.ElementsChooser;
import com.intellij.ide.util.scopeChooser.ScopeChooserUtils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.BackgroundTaskBundle;
import com.intellij.plugins.watcher.config.BackgroundTaskConsumer;
import com.intellij.plugins.watcher.model.ApplicationTasksOptions;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.plugins.watcher.model.TasksPersistentComponent;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.CommonActionsPanel;
import com.intellij.ui.DoubleClickListener;
import com.intellij.ui.FieldPanel;
import com.intellij.ui.JBColor;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBComboBoxLabel;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.editors.JBComboBoxTableCellEditorComponent;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.ui.table.TableView;
import com.intellij.util.PathUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns the table and its model; myShowingTemplatesPopup is the only field that is not final and is
 * toggled by the popup listener.
 */
public final class WatchersPanel {
  private final Project myProject;
  /**
   * Read once; it decides the level and enabled state of new rows, whether the level column is
   * editable, and whether project-level tasks are read and written.
   */
  private final boolean myDefaultProject;
  private final JComponent myComponent;
  private final TableView<WatcherInfo> myTable;
  private final AnActionButton myAddActionButton;
  /**
   * True from just before the template popup is shown until it closes, so another add click or
   * showTemplatesPopup call while it is open does nothing.
   */
  private boolean myShowingTemplatesPopup;

  public WatchersPanel(@NotNull Project project) {
    myProject = project;
    myDefaultProject = myProject.isDefault();
    // The order of the columns here fixes the model column indexes: 0 is enabled, 1 is name and 2
    // is level.
    myTable = new TableView<>(new ListTableModel<>(createEnabledColumn(), crateNameColumn(), createLevelColumn()));
    myTable.getEmptyText().setText(BackgroundTaskBundle.message("settings.no.watchers.configured"));
    myTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    myTable.setShowGrid(false);
    // Each row is 4 pixels taller than the default, scaled for the screen.
    myTable.setRowHeight(myTable.getRowHeight() + JBUIScale.scale(4));
    new DoubleClickListener() {
      @Override
      protected boolean onDoubleClick(@NotNull MouseEvent e) {
        int row = myTable.rowAtPoint(e.getPoint());
        // A double click below the last row returns false, so the click is not treated as handled.
        if (row < 0) return false;
        // A repaint is enough because editWatcher changes the same WatcherInfo object the model
        // holds.
        editWatcher(myProject, myTable.getRow(row), () -> myTable.repaint());
        return true;
      }
    }.installOn(myTable);

    // The add button opens the template popup with nothing preselected and moves focus into it.
    ToolbarDecorator toolbarDecorator = ToolbarDecorator.createDecorator(myTable).setAddAction(button -> showTemplatesPopup(button, null, true))
      .setAddIcon(LayeredIcon.ADD_WITH_DROPDOWN)
      .setEditAction(button -> {
        List<WatcherInfo> selected = myTable.getSelectedObjects();
        // Edit does nothing unless exactly one row is selected, even though the table allows
        // several.
        if (selected.size() == 1) {
          editWatcher(myProject, selected.get(0), () -> myTable.repaint());
        }
      })
      .addExtraAction(new CopyAction())
      .addExtraAction(new ImportWatchersAction())
      .addExtraAction(new ExportWatchersAction());
    JPanel tablePanel = toolbarDecorator.createPanel();
    // Kept so the public showTemplatesPopup(String) can anchor its popup at the add button.
    myAddActionButton = toolbarDecorator.getActionsPanel().getAnActionButton(CommonActionsPanel.Buttons.ADD);

    JLabel commentComponent = ComponentPanelBuilder.createCommentComponent(BackgroundTaskBundle.message("settings.page.comment"), true, -1, true);
    BorderLayoutPanel panelWithComment = JBUI.Panels.simplePanel(tablePanel).addToBottom(commentComponent);

    // Non-default projects also get a link to the Actions on Save page below the table
    myComponent = myDefaultProject ? panelWithComment :
                  JBUI.Panels.simplePanel(0, 4).addToCenter(panelWithComment).addToBottom(ActionsOnSaveConfigurable.createGoToActionsOnSavePageLink());
  }

  /**
   * Opens the edit dialog for a row and, only on OK, stores the dialog's options and name back
   * into the same WatcherInfo and runs uiUpdaterOnOk; Cancel leaves the row untouched. A row with
   * no watcher is edited as a new TaskOptions that carries only the stored name, so OK turns it
   * into a real watcher at its current level.
   */
  public static void editWatcher(@NotNull Project project, @NotNull WatcherInfo info, @NotNull Runnable uiUpdaterOnOk) {
    TaskOptions watcher = info.getWatcher();
    if (watcher == null) {
      watcher = new TaskOptions();
      watcher.setName(info.getWatcherName());
    }

    NewWatcherDialog dialog = new NewWatcherDialog(project, watcher, BackgroundTaskBundle.message("dialog.title.edit.file.watcher"));
    if (dialog.showAndGet()) {
      info.setWatcher(dialog.getTaskOptions());
      // The name comes from the dialog result, so a rename in the dialog renames the row and, for
      // Global rows, changes the name that apply records as enabled.
      info.setWatcherName(info.getWatcher().getName());
      uiUpdaterOnOk.run();
    }
  }

  private static ColumnInfo<WatcherInfo, Boolean> createEnabledColumn() {
    return new ColumnInfo<>(BackgroundTaskBundle.message("settings.file.watchers.column.enabled")) {
      @Override
      public Boolean valueOf(WatcherInfo info) {
        return info.getEnabled();
      }

      @Override
      public int getWidth(JTable table) {
        return JBUIScale.scale(66);
      }

      @Override
      public Class<?> getColumnClass() {
        return Boolean.class;
      }

      // Rows without a watcher cannot be toggled and keep the enabled value they were loaded with.
      @Override
      public boolean isCellEditable(WatcherInfo info) {
        return info.getWatcher() != null;
      }

      @Override
      public void setValue(WatcherInfo info, Boolean value) {
        info.setEnabled(value);
      }
    };
  }

  /**
   * Shows the plain name with two exceptions: a row with no watcher is shown in red with a [not
   * found] suffix, and in a real project a watcher whose scope name resolves to the empty scope
   * gets a red hint appended.
   */
  private ColumnInfo<WatcherInfo, String> crateNameColumn() {
    return new ColumnInfo<>(BackgroundTaskBundle.message("settings.file.watchers.column.name")) {
      @Override
      public String valueOf(WatcherInfo info) {
        if (info.getWatcher() == null) {
          return "<html><font color='#" + ColorUtil.toHex(JBColor.RED) + "'>" + info.getWatcherName() + " [not found]</font></html>";
        }
        if (!myDefaultProject) {
          GlobalSearchScope scope = ScopeChooserUtils.findScopeByName(myProject, info.getWatcher().getScopeName());
          // An unresolved scope is detected by identity with the EMPTY_SCOPE constant.
          if (scope == GlobalSearchScope.EMPTY_SCOPE) {
            return new HtmlBuilder()
              .append(info.getWatcherName())
              .append(" ")
              .append(HtmlChunk.tag("font")
                        .attr("color", "#" + ColorUtil.toHex(JBColor.RED))
                        .addText(BackgroundTaskBundle.message("unknown.scope.tail.hint.in.watchers.list")))
              .wrapWith(HtmlChunk.html())
              .toString();
          }
        }
        return info.getWatcherName();
      }
    };
  }

  /**
   * The level column has a combo editor that offers Project and Global, and a renderer with a
   * combo look that turns grey and loses its icon when the cell is not editable.
   */
  private ColumnInfo<WatcherInfo, WatcherInfo.WatcherLevel> createLevelColumn() {
    return new ColumnInfo<>(BackgroundTaskBundle.message("settings.file.watchers.column.level")) {
      // One label is reused for every cell, so each call sets text, colours and icon again.
      private final DefaultTableCellRenderer myRenderer = new DefaultTableCellRenderer() {
        private final JBComboBoxLabel myComboLabel = new JBComboBoxLabel();
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          myComboLabel.setText(((WatcherInfo.WatcherLevel)value).getDisplayName());
          myComboLabel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
          myComboLabel.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
          if (isSelected) {
            myComboLabel.setSelectionIcon();
          } else {
            myComboLabel.setRegularIcon();
          }
          // Runs after the selection styling, so a read-only cell is grey and has no icon whether
          // it is selected or not.
          if (!table.isCellEditable(row, column)) {
            myComboLabel.setForeground(UIUtil.getLabelDisabledForeground());
            myComboLabel.setIcon(null);
          }
          return myComboLabel;
        }
      };

      private final AbstractTableCellEditor myEditor = new AbstractTableCellEditor() {
        private final JBComboBoxTableCellEditorComponent myComponent = new JBComboBoxTableCellEditorComponent();

        {
          // Only these two levels are offered; setToString shows their display names and falls
          // back to toString for any other value.
          myComponent.setOptions(WatcherInfo.WatcherLevel.Project, WatcherInfo.WatcherLevel.Global);
          myComponent.setToString(o -> o instanceof WatcherInfo.WatcherLevel ? ((WatcherInfo.WatcherLevel)o).getDisplayName() : o.toString());
          myComponent.setWide(true);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
          // The shared editor component is bound to the cell being edited and starts from that
          // cell's current level.
          myComponent.setCell(table, row, column);
          myComponent.setDefaultValue(value);
          return myComponent;
        }

        @Override
        public Object getCellEditorValue() {
          return myComponent.getEditorValue();
        }
      };


      @Override
      public WatcherInfo.WatcherLevel valueOf(WatcherInfo info) {
        return info.getLevel();
      }

      @Override
      public int getWidth(JTable table) {
        return JBUIScale.scale(70);
      }

      @Override
      public boolean isCellEditable(WatcherInfo info) {
        // The level can change only in a real project, and only for rows that have a watcher.
        return !myDefaultProject && info.getWatcher() != null;
      }

      @Override
      public TableCellRenderer getRenderer(WatcherInfo info) {
        // In the default project the level is read-only, so the plain renderer shows it without
        // the combo look.
        return myDefaultProject ? super.getRenderer(info) : myRenderer;
      }

      @Override
      public TableCellEditor getEditor(WatcherInfo info) {
        return myEditor;
      }

      @Override
      public void setValue(WatcherInfo info, WatcherInfo.WatcherLevel value) {
        info.setLevel(value);
      }
    };
  }

  public JComponent getComponent() {
    return myComponent;
  }

  /**
   * Opens the template popup at the add button, preselecting the template whose name equals
   * templateName and leaving focus where it is.
   */
  public void showTemplatesPopup(@NotNull String templateName)  {
    showTemplatesPopup(myAddActionButton, templateName, false);
  }

  /**
   * Shows the new-watcher dialog for the given options and, only on OK, appends a row with the
   * result and selects it. In a real project the row is Project level and enabled; in the default
   * project it is Global and disabled.
   */
  private void editOptionsAndAdd(TaskOptions options) {
    NewWatcherDialog dialog = new NewWatcherDialog(myProject, options, BackgroundTaskBundle.message("dialog.title.new.file.watcher"));
    if (dialog.showAndGet()) {
      TaskOptions watcher = dialog.getTaskOptions();
      WatcherInfo.WatcherLevel level = myDefaultProject ? WatcherInfo.WatcherLevel.Global : WatcherInfo.WatcherLevel.Project;
      WatcherInfo item = new WatcherInfo(!myDefaultProject, watcher, watcher.getName(), level);
      //noinspection unchecked
      myTable.getListTableModel().addRow(item);
      myTable.setSelection(Collections.singletonList(item));
    }
  }

  /**
   * Lists a blank custom entry followed by each consumer's template, sorted by name ignoring case;
   * choosing an entry prepares its options and passes them to editOptionsAndAdd.
   */
  private void showTemplatesPopup(@NotNull AnActionButton button, @Nullable String preselectedTemplateName, boolean focusPopup) {
    if (myShowingTemplatesPopup) return;
    // A Ref is used because the lambda below cannot assign a local. If several templates share the
    // preselected name, the last one mapped wins, and a null name matches nothing.
    Ref<Pair<TaskOptions, BackgroundTaskConsumer>> initialSelection = Ref.create();
    List<Pair<TaskOptions, BackgroundTaskConsumer>> optionsList = new ArrayList<>(
      ContainerUtil.map(BackgroundTaskConsumer.EP_NAME.getExtensionList(), consumer -> {
        TaskOptions template = consumer.getOptionsTemplate();
        Pair<TaskOptions, BackgroundTaskConsumer> pair = Pair.create(template, consumer);
        if (template.getName().equals(preselectedTemplateName)) {
          initialSelection.set(pair);
        }
        return pair;
      }));
    TaskOptions emptyOptions = new TaskOptions();
    // The blank entry has trackOnlyRoot turned off here and no consumer paired with it.
    emptyOptions.setTrackOnlyRoot(false);
    optionsList.sort((o1, o2) -> StringUtil.compare(o1.getFirst().getName(), o2.getFirst().getName(), true));
    // Inserted after the sort so the blank entry always stays first, for example custom, Alpha,
    // beta, Gamma.
    optionsList.add(0, Pair.create(emptyOptions, null));

    JList<Pair<TaskOptions, BackgroundTaskConsumer>> list = new JBList<>(optionsList);
    list.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Pair<TaskOptions, BackgroundTaskConsumer> pair = (Pair<TaskOptions, BackgroundTaskConsumer>)value;
        String description = pair.getFirst().getDescription();
        // An empty name is shown as the placeholder text that extractName supplies.
        setText(extractName(pair));
        if (!StringUtil.isEmpty(description)) {
          setToolTipText(description);
        }
        setBorder(JBUI.Borders.empty(3));
        setIcon(pair.getFirst().getFileType().getIcon());
        return result;
      }
    });

    // Typing filters the list by the same display name the renderer shows, the placeholder
    // included.
    JBPopup popup = JBPopupFactory.getInstance().createListPopupBuilder(list)
      .setTitle(BackgroundTaskBundle.message("popup.title.choose.template"))
      .setMovable(true)
      .setResizable(false)
      .setRequestFocus(focusPopup)
      .setItemChosenCallback(() -> {
        Pair<TaskOptions, BackgroundTaskConsumer> pair = list.getSelectedValue();
        if (pair == null) return;

        TaskOptions options = pair.getFirst();
        @Nullable BackgroundTaskConsumer consumer = pair.getSecond();
        // Only template entries have a consumer. It first adds settings for this project and then
        // receives, through configureWithLastOptions, the options last edited under the same name;
        // the blank entry goes straight to the dialog.
        if (consumer != null) {
          TaskOptions lastOptions = ApplicationTasksOptions.getInstance().getLastEditedWatcherWithName(options.getName());
          consumer.additionalConfiguration(myProject, null, options);
          consumer.configureWithLastOptions(options, lastOptions);
        }

        editOptionsAndAdd(options);
      })
      .setFilteringEnabled(o -> {
        //noinspection unchecked
        return extractName((Pair<TaskOptions, BackgroundTaskConsumer>)o);
      })
      .setSelectedValue(initialSelection.get(), true)
      .createPopup();

    // The flag is set before showing and cleared on close, which covers both choosing an item and
    // dismissing the popup.
    popup.addListener(new JBPopupListener() {
      @Override
      public void beforeShown(@NotNull LightweightWindowEvent event) {
        myShowingTemplatesPopup = true;
      }

      @Override
      public void onClosed(@NotNull LightweightWindowEvent event) {
        myShowingTemplatesPopup = false;
      }
    });
    RelativePoint preferredPopupPoint = button.getPreferredPopupPoint();
    popup.show(preferredPopupPoint);
  }

  /**
   * Gives the display name of a popup entry; a null or empty name becomes the custom-watcher
   * placeholder.
   */
  @Nls
  private static String extractName(Pair<TaskOptions, BackgroundTaskConsumer> pair) {
    String name = pair.getFirst().getName();
    if (StringUtil.isEmpty(name)) {
      name = BackgroundTaskBundle.message("custom.file.watcher.name.placeholder");
    }
    return name;
  }

  /**
   * Selects every row whose name matches and that has a watcher, so dead references are never
   * selected; with no match an empty collection is passed.
   */
  public void selectTaskByName(@NotNull String taskOptionsName) {
    myTable.setSelection(ContainerUtil.findAll(myTable.getItems(),
                                               info -> info.getWatcher() != null && taskOptionsName.equals(info.getWatcherName())));
  }

  /**
   * Drops any unapplied table edits by loading the rows again from the stored options.
   */
  public void reset() {
    reset(getStoredState(myProject));
  }

  public void reset(@NotNull List<WatcherInfo> watcherInfos) {
    //noinspection unchecked
    myTable.getListTableModel().setItems(watcherInfos);
  }

  /**
   * Relies on List.equals, so the result is true when the row count, the order or the equals of
   * any row differs from a fresh load; getStoredState builds new rows on each call, so the result
   * depends on how WatcherInfo.equals compares rows.
   */
  public boolean isModified() {
    return !myTable.getItems().equals(getStoredState(myProject));
  }

  /**
   * Writes three stores from the rows in table order, then reloads so the table shows what was
   * saved.
   */
  public void apply() {
    // Global rows without a watcher drop out here through mapNotNull, so dead references are never
    // written as watchers.
    List<TaskOptions> globalWatchers = ContainerUtil.mapNotNull(myTable.getItems(),
                                                                info -> info.getLevel() == WatcherInfo.WatcherLevel.Global
                                                                        ? info.getWatcher()
                                                                        : null);
    ApplicationTasksOptions.getInstance().setGlobalWatchers(globalWatchers);

    // Skipped for the default project, which keeps no project-level tasks.
    if (!myDefaultProject) {
      List<Pair<TaskOptions, Boolean>> projectLevelTasks = ContainerUtil.mapNotNull(myTable.getItems(),
                                                                                    info -> info.getLevel() == WatcherInfo.WatcherLevel.Project
                                                                                            ? Pair.create(info.getWatcher(),
                                                                                                          info.getEnabled())
                                                                                            : null);
      ProjectTasksOptions.getInstance(myProject).setTasks(projectLevelTasks);
    }

    // Enabled dead references are kept in this list, which is why they come back as [not found]
    // rows after apply. For example, an enabled Global row A and an enabled dead row B give [A,
    // B].
    List<String> enabledGlobalWatchers = ContainerUtil.mapNotNull(myTable.getItems(),
                                                                  info -> info.getLevel() == WatcherInfo.WatcherLevel.Global &&
                                                                          info.getEnabled()
                                                                          ? info.getWatcherName()
                                                                          : null);
    // Written for the default project as well.
    ProjectTasksOptions.getInstance(myProject).setEnabledGlobalWatcherNames(enabledGlobalWatchers);

    reset();
  }

  /**
   * Returns the model's rows, including edits that have not been applied yet.
   */
  public List<WatcherInfo> getCurrentWatcherInfos() {
    return myTable.getItems();
  }

  /**
   * Builds new rows from the stored options in a fixed order: project tasks first, then global
   * watchers, then dead references, with each stored watcher passed through createCopy before it
   * goes into a row.
   */
  @NotNull
  public static List<WatcherInfo> getStoredState(@NotNull Project project) {
    List<WatcherInfo> items = new ArrayList<>();

    if (!project.isDefault()) {
      // 1. Project-level watchers
      for (Pair<TaskOptions, Boolean> pair : ProjectTasksOptions.getInstance(project).getTasks()) {
        TaskOptions watcher = pair.first.createCopy();
        items.add(new WatcherInfo(pair.second, watcher, watcher.getName(), WatcherInfo.WatcherLevel.Project));
      }
    }

    // 2. Global watchers, enabled if the project lists them
    Set<String> enabledGlobalWatcherNames = new HashSet<>(ProjectTasksOptions.getInstance(project).getEnabledGlobalWatcherNames());
    for (TaskOptions watcher : ApplicationTasksOptions.getInstance().getGlobalWatchers()) {
      // remove both tests the name and uses it up. With enabled names {A, B} and global watchers
      // [A, C], A is enabled, C is disabled and B is left over for step 3; a second global watcher
      // also named A would come out disabled.
      boolean enabled = enabledGlobalWatcherNames.remove(watcher.getName());
      items.add(new WatcherInfo(enabled, watcher.createCopy(), watcher.getName(), WatcherInfo.WatcherLevel.Global));
    }

    // 3. Dead references to Global watchers
    for (String name : enabledGlobalWatcherNames) {
      // Leftover names have no global watcher, so each becomes an enabled row with a null watcher,
      // which the name column shows as [not found].
      items.add(new WatcherInfo(true, null, name, WatcherInfo.WatcherLevel.Global));
    }

    return items;
  }

  @NotNull
  private static String getDefaultExportFilePath() {
    // The default export target in the user's home folder; import also starts browsing from this
    // file or its parent folder.
    return SystemProperties.getUserHome() + "/watchers.xml";
  }

  /**
   * Asks which watchers to export and where, confirms before overwriting an existing file, writes
   * them as XML and then reports either success or the I/O error.
   */
  private final class ExportWatchersAction extends AnAction {
    private ExportWatchersAction() {
      super(BackgroundTaskBundle.messagePointer("button.export.file.watcher"), PlatformIcons.EXPORT_ICON);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      ChooseOptionsToExportDialog dialog = new ChooseOptionsToExportDialog();
      dialog.show();
      List<TaskOptions> elements = dialog.getMarkedElements();
      // Cancel or an empty selection ends here, before any file is touched.
      if (!dialog.isOK() || elements.isEmpty()) {
        return;
      }

      Element root = TasksPersistentComponent.createElement(elements);
      try {
        File exportFile = dialog.getExportFile();
        // Declining the overwrite prompt returns without showing any message.
        if (exportFile.exists()) {
          if (!MessageDialogBuilder.yesNo(BackgroundTaskBundle.message("watcher.export"),
                                          BackgroundTaskBundle.message("watcher.export.overwrite.file"))
            .icon(null)
            .ask(myProject)) {
            return;
          }
        }
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(exportFile), StandardCharsets.UTF_8))) {
          // Writes the element as UTF-8 XML and passes myProject so that path macros can be
          // collapsed.
          JbXmlOutputter.collapseMacrosAndWrite(root, myProject, writer);
        }
        // An asynchronous, non-recursive refresh of only the written file, so the IDE sees its new
        // content.
        LocalFileSystem.getInstance().refreshIoFiles(Collections.singletonList(exportFile), true, false, null);
      }
      catch (IOException ex) {
        Messages.showErrorDialog(ex.getMessage(), BackgroundTaskBundle.message("settings.file.watchers.error"));
        return;
      }
      Messages.showInfoMessage(BackgroundTaskBundle.message("watcher.export.successfully"),
                               BackgroundTaskBundle.message("settings.file.watchers.info"));
    }

    /**
     * Shows a checkbox list of the rows that have a watcher, all of them marked at the start,
     * below a path field filled in with the default export file.
     */
    public class ChooseOptionsToExportDialog extends DialogWrapper {

      private final ElementsChooser<TaskOptions> myChooser;
      private final FieldPanel myFieldPanel;

      protected ChooseOptionsToExportDialog() {
        super(myProject);

        // Dead references have no watcher and so cannot be chosen for export.
        List<TaskOptions> taskOptions = ContainerUtil.mapNotNull(myTable.getItems(), info -> info.getWatcher());
        myChooser = new ElementsChooser<>(taskOptions, true) {
          @Override
          protected String getItemText(@NotNull TaskOptions value) {
            return value.getName();
          }
        };
        myChooser.setColorUnmarkedElements(false);

        myFieldPanel = new FieldPanel(BackgroundTaskBundle.message("label.export.watchers.to"), null, new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            FileChooserDescriptor chooserDescriptor = FileChooserDescriptorFactory.createSingleLocalFileDescriptor();
            chooserDescriptor.setDescription(BackgroundTaskBundle.message("watcher.export.choose.file.description"));
            chooserDescriptor.setHideIgnored(false);
            chooserDescriptor.setTitle(BackgroundTaskBundle.message("watcher.choose.file.or.dir"));
            FileChooser.chooseFile(chooserDescriptor, myProject, null, file -> {
              String path = file.getPath();
              // Picking a folder exports to watchers.xml inside that folder.
              if (file.isDirectory()) {
                path += "/watchers.xml";
              }
              myFieldPanel.setText(FileUtil.toSystemDependentName(path));
            });
          }
        }, null);
        myFieldPanel.setText(FileUtil.toSystemDependentName(getDefaultExportFilePath()));

        setTitle(BackgroundTaskBundle.message("watcher.export"));
        setOKButtonText(BackgroundTaskBundle.message("button.save.exported.file.watchers"));
        // Must come after the fields are set, because init builds the dialog from
        // createCenterPanel and createNorthPanel.
        init();
      }

      @Override
      protected @Nullable JComponent createCenterPanel() {
        return myChooser;
      }

      @Override
      protected @Nullable JComponent createNorthPanel() {
        return myFieldPanel;
      }

      public List<TaskOptions> getMarkedElements() {
        return myChooser.getMarkedElements();
      }

      public File getExportFile() {
        // The path is used as typed; this dialog does not check that it exists or has any
        // particular extension.
        return new File(FileUtil.toSystemDependentName(myFieldPanel.getText()));
      }
    }
  }

  /**
   * Lets the user pick an XML file, loads its watcher list and adds each watcher as a row, asking
   * first before replacing a row that has the same name.
   */
  private final class ImportWatchersAction extends AnAction {
    private ImportWatchersAction() {
      super(BackgroundTaskBundle.messagePointer("button.import.file.watcher"), PlatformIcons.IMPORT_ICON);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      FileChooserDescriptor chooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(StdFileTypes.XML);
      chooserDescriptor.setHideIgnored(false);
      chooserDescriptor.setTitle(BackgroundTaskBundle.message("watcher.import.choose.file"));

      // Starts the chooser at the default export file, or at its folder when that file does not
      // exist.
      VirtualFile toSelect = LocalFileSystem.getInstance().findFileByPath(getDefaultExportFilePath());
      if (toSelect == null) {
        toSelect = LocalFileSystem.getInstance().findFileByPath(PathUtil.getParentPath(getDefaultExportFilePath()));
      }
      FileChooser.chooseFile(chooserDescriptor, myProject, toSelect, file -> {
        // A synchronous, non-recursive refresh, so the content read next matches the file on disk.
        file.refresh(false, false);
        try {
          Element rootElement = JDOMUtil.load(file.getInputStream());
          List<WatcherInfo> currentItems = myTable.getItems();

          List<Pair<TaskOptions, Boolean>> taskOptionsToImport = TasksPersistentComponent.loadFileWatcherList(rootElement);
          // A file with no watchers gets an info message and leaves the table unchanged.
          if (taskOptionsToImport.isEmpty()) {
            Messages.showInfoMessage(BackgroundTaskBundle.message("watcher.import.empty"),
                                     BackgroundTaskBundle.message("settings.file.watchers.import.file.watchers.title"));
            return;
          }
          for (Pair<TaskOptions, Boolean> pair : taskOptionsToImport) {
            TaskOptions options = pair.getFirst();
            // Only rows with a watcher count as existing, so a dead reference with the same name
            // stays and the imported watcher is added beside it.
            int indexOfExisting = ContainerUtil.indexOf(currentItems, info -> info.getWatcher() != null && info.getWatcherName().equals(options.getName()));
            if (indexOfExisting >= 0) {
              if (!MessageDialogBuilder.yesNo(BackgroundTaskBundle.message("watcher.import"),
                                              BackgroundTaskBundle.message("watcher.import.replace", options.getName()))
                .ask(myProject)) {
                // Answering no skips only this watcher; the remaining ones are still processed.
                continue;
              }
              // On replace, the old row is removed and the imported watcher is appended below.
              myTable.getListTableModel().removeRow(indexOfExisting);
            }

            // The enabled flag read from the file is not used; enabled state and level follow the
            // project type, as in editOptionsAndAdd.
            boolean enabled = !myDefaultProject;
            WatcherInfo.WatcherLevel level = myDefaultProject ? WatcherInfo.WatcherLevel.Global : WatcherInfo.WatcherLevel.Project;
            //noinspection unchecked
            myTable.getListTableModel().addRow(new WatcherInfo(enabled, options, options.getName(), level));
          }
        }
        catch (JDOMException | IOException ex) {
          // Unreadable or malformed XML shows the exception message in an error dialog.
          Messages.showErrorDialog(ex.getMessage(),
                                   BackgroundTaskBundle.message("settings.file.watchers.error"));
        }
      });
    }
  }

  /**
   * Duplicates the single selected watcher under its name plus " Copy" and opens the copy in the
   * new-watcher dialog.
   */
  private class CopyAction extends AnAction {
    CopyAction() {
      super(BackgroundTaskBundle.messagePointer("button.create.file.watcher.copy"), AllIcons.Actions.Copy);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // update reads the table selection, so it runs on the UI thread.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      List<WatcherInfo> selected = myTable.getSelectedObjects();
      // Enabled only when exactly one selected row has a watcher; actionPerformed checks the same
      // conditions again.
      e.getPresentation().setEnabled(selected.size() == 1 && selected.get(0).getWatcher() != null);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      List<WatcherInfo> selected = myTable.getSelectedObjects();
      if (selected.size() != 1) return;
      TaskOptions watcher = selected.get(0).getWatcher();
      if (watcher == null) return;

      TaskOptions copy = watcher.createCopy();
      // For example, a watcher named Build is offered as Build Copy, and on OK it becomes a new
      // row like any other added watcher.
      copy.setName(copy.getName() + " Copy");
      editOptionsAndAdd(copy);
    }
  }
}
