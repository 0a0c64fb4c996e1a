/*
 * Builds a Swing settings panel for diagrams: a category tree on the left and scope, appearance
 * and layout controls on the right. The constructor creates the components, takes a working copy
 * of the given configuration, fills the combo boxes, and then hooks every check box, combo box and
 * integer field to one listener. That listener copies the whole form into the working copy and
 * marks the form as changed. reset loads the stored configuration into the controls and the tree;
 * apply copies the working copy and the tree's state back into it; both clear the changed flag.
 */
package com.intellij.uml.settings;

import com.intellij.DynamicBundle;
import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.diagram.settings.DiagramLayout;
import com.intellij.diagram.settings.DiagramLayoutOnCategorySwitch;
import com.intellij.diagram.settings.DiagramNodeItemStyle;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.fields.IntegerField;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.uml.settings.tree.DiagramSettingsTree;
import com.intellij.uml.settings.tree.DiagramSettingsTreeNode;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ui.tree.TreeUtil;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiagramSettingsForm {
  /**
   * Message keys for the scope combo items; entry i pairs with SCOPE_VALUES[i], so both arrays
   * must keep the same length and order.
   */
  private static final String[] SCOPE_KEYS = {"diagram.scope.all", "diagram.scope.project.files",
    "diagram.scope.non-project.files", "diagram.scope.production", "diagram.scope.tests"};
  /**
   * Stored scope values. update maps a selected label to the value at the same index, and
   * fillValues maps a stored value back to that index; e.g. a stored "Tests" gives index 4, the
   * fifth combo item.
   */
  private static final String[] SCOPE_VALUES = {"All", "Project Files", "Non-Project Files", "Production", "Tests"};

  /**
   * Stored configuration: the tree is built from it, reset reads from it and apply writes into it.
   */
  @NotNull
  private final DiagramConfiguration myInitialConfiguration;
  /**
   * Working copy that update fills from the controls; its values reach the stored configuration
   * only through apply.
   */
  @NotNull
  private final DiagramConfiguration myConfiguration;

  /**
   * Raised by the form listener on any control event and cleared by apply, reset or setChanged;
   * the tree keeps a flag of its own.
   */
  private boolean myHasChanged;
  private JComboBox<String> myLayoutsComboBox;
  private JCheckBox myDoFitContentAfterLayoutCheckBox;
  private JPanel myComponent;
  private JCheckBox myDoRelayoutCheckBox;
  private JComboBox<String> myScopesCombobox;
  private Tree myTree;
  private JCheckBox myDoShowGridCheckBox;
  private JCheckBox myDoItemSyntaxHighlightingCheckBox;
  private JComboBox<DiagramNodeItemStyle> myNodeItemStyleCombobox;
  private IntegerField myItemMaxLengthField;
  private IntegerField myLayoutAnimationDurationMillisField;
  private JComboBox<DiagramLayoutOnCategorySwitch> myLayoutOnCategorySwitchComboBox;
  private JCheckBox myEnableAnimationsCheckBox;

  /**
   * The controls show only their built-in defaults until reset runs, since fillValues is reached
   * only through reset.
   */
  public DiagramSettingsForm(@NotNull final DiagramConfiguration initialConfiguration) {
    myInitialConfiguration = initialConfiguration;
    // Runs first because it creates every control, the tree included, that the steps below fill or
    // listen to.
    $$$setupUI$$$();
    // The working copy starts as a serialized copy of the stored configuration; requireNonNull
    // turns a null copy into an immediate NullPointerException.
    myConfiguration = Objects.requireNonNull(XmlSerializerUtil.createCopy(initialConfiguration));
    // Combo items are added before the listener is installed: adding the first item to an empty
    // combo selects it and fires an action event, which would otherwise run update and mark a
    // fresh form as changed.
    initUI(myInitialConfiguration);
    installListener(myComponent, new ActionListener() {
      @Override
      public void actionPerformed(@Nullable final ActionEvent e) {
        // update reads all controls, not just the one that fired, so after each event the working
        // copy matches the whole form.
        update();
        myHasChanged = true;
      }
    });
  }

  private void createUIComponents() {
    // Called from the setup code before the layout is built, so the tree exists when it is put
    // into the scroll pane; it takes its category state from the stored configuration, not the
    // working copy.
    myTree = new DiagramSettingsTree(myInitialConfiguration);
    // The root is hidden and every node expanded so all categories are visible without clicks.
    myTree.setRootVisible(false);

    TreeUtil.expandAll(myTree);
  }

  /**
   * Walks the component hierarchy depth first and attaches the listener to each check box, combo
   * box and integer field it finds.
   */
  private static void installListener(final JComponent component, final ActionListener listener) {
    if (component instanceof JCheckBox) {
      ((JCheckBox)component).addActionListener(listener);
      // Check boxes and combo boxes are treated as leaves: their children are not searched.
      return;
    }
    else if (component instanceof JComboBox) {
      ((JComboBox<?>)component).addActionListener(listener);
      return;
    }
    else if (component instanceof IntegerField) {
      ((IntegerField)component).getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull final DocumentEvent e) {
          listener.actionPerformed(null);
        }
      });
    }

    // Integer fields fall through to here as well; panels, the scroll pane and other containers
    // are searched recursively.
    for (final Component comp: component.getComponents()) {
      if (comp instanceof JComponent) {
        installListener((JComponent)comp, listener);
      }
    }
  }

  /**
   * Fills the layout, scope, category-switch and node-style combo boxes and wires the animation
   * toggle. Items are appended without clearing, so a second call would list each entry twice.
   */
  public void initUI(final DiagramConfiguration conf) {
    for (final DiagramLayout layout : DiagramLayout.values()) {
      // Layouts are listed by presentable name, so fillValues selects by that name and update
      // turns it back into a layout with fromLocalizedString.
      myLayoutsComboBox.addItem(layout.getPresentableName());
    }

    for (final String key : SCOPE_KEYS) {
      // Items are localized labels in SCOPE_KEYS order, so combo index i matches SCOPE_VALUES[i].
      myScopesCombobox.addItem(DiagramBundle.message(key));
    }

    // These two combo boxes hold the enum constants themselves, so update can cast the selected
    // item back without a lookup.
    myLayoutOnCategorySwitchComboBox.setModel(new DefaultComboBoxModel<DiagramLayoutOnCategorySwitch>(DiagramLayoutOnCategorySwitch.values()));
    myNodeItemStyleCombobox.setModel(new DefaultComboBoxModel<DiagramNodeItemStyle>(DiagramNodeItemStyle.values()));

    // Keeps the duration field enabled only while animations are on. fillValues sets the field too,
    // since a check box set to its current state fires no item event.
    myEnableAnimationsCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent e) {
        myLayoutAnimationDurationMillisField.setEnabled(myEnableAnimationsCheckBox.isSelected());
      }
    });
  }

  /**
   * Pushes a configuration into the controls. Combo selections and integer values set here can
   * fire the form listener, which runs update and raises the changed flag; reset therefore clears
   * the flag afterwards. setSelected on a check box fires no action event.
   */
  private void fillValues(@NotNull final DiagramConfiguration conf) {
    // A scope missing from SCOPE_VALUES gives index -1, which leaves the combo with no selection;
    // update then matches no label and keeps the working copy's scope as it was.
    myScopesCombobox.setSelectedIndex(ArrayUtil.indexOf(SCOPE_VALUES, conf.getDefaultScope()));
    myNodeItemStyleCombobox.setSelectedItem(conf.getDiagramNodeItemStyle());
    myItemMaxLengthField.setValue(conf.getShortenNodeItemOnLength());
    myDoShowGridCheckBox.setSelected(conf.doShowGridByDefault());
    myEnableAnimationsCheckBox.setSelected(conf.isAnimationsEnabled());
    myLayoutAnimationDurationMillisField.setEnabled(myEnableAnimationsCheckBox.isSelected());
    myDoItemSyntaxHighlightingCheckBox.setSelected(conf.doNodeItemSyntaxHighlighting());
    // Selection goes by presentable name because the combo holds names, not layouts.
    myLayoutsComboBox.setSelectedItem(conf.getDefaultLayout().getPresentableName());
    myLayoutOnCategorySwitchComboBox.setSelectedItem(conf.getLayoutOnCategorySwitch());
    myLayoutAnimationDurationMillisField.setValue(conf.getLayoutAnimationDurationMillis());
    myDoFitContentAfterLayoutCheckBox.setSelected(conf.doFitContentAfterLayout());
    myDoRelayoutCheckBox.setSelected(conf.doRelayoutOnNewElements());
  }

  /**
   * Same panel as $$$getRootComponent$$$.
   */
  public JPanel getJComponent() {
    return myComponent;
  }

  /**
   * Copies every control into the working copy; the stored configuration is untouched until apply.
   */
  public void update() {
    final String selectedScope = (String)myScopesCombobox.getSelectedItem();
    // Compares the shown label with each localized key in turn; e.g. with the second item chosen,
    // the label equals the message for "diagram.scope.project.files" at i = 1, so "Project Files"
    // is stored. With no selection no label matches and the scope stays unchanged.
    for (int i = 0, length = SCOPE_KEYS.length; i < length; i++) {
      if (StringUtil.equals(selectedScope, DiagramBundle.message(SCOPE_KEYS[i]))) {
        myConfiguration.setDefaultScope(SCOPE_VALUES[i]);
        break;
      }
    }

    // Throws NullPointerException if no style is selected.
    myConfiguration.setDiagramNodeItemStyle(Objects.requireNonNull((DiagramNodeItemStyle)myNodeItemStyleCombobox.getSelectedItem()));
    // The setup code gives this field a range of 10 to 1000.
    myConfiguration.setShortenNodeItemOnLength(myItemMaxLengthField.getValue());
    myConfiguration.setDoShowGridByDefault(myDoShowGridCheckBox.isSelected());
    myConfiguration.setAnimationsEnabled(myEnableAnimationsCheckBox.isSelected());
    myConfiguration.setDoNodeItemSyntaxHighlighting(myDoItemSyntaxHighlightingCheckBox.isSelected());
    // fromLocalizedString maps the shown name back to a layout, the reverse of the names added in
    // initUI.
    myConfiguration.setDefaultLayout(DiagramLayout.fromLocalizedString((String)myLayoutsComboBox.getSelectedItem()));
    myConfiguration.setLayoutOnCategorySwitch(Objects.requireNonNull((DiagramLayoutOnCategorySwitch)myLayoutOnCategorySwitchComboBox.getSelectedItem()));
    // The field allows 0 to 5000; the value is stored even while animations are off and the field
    // is disabled.
    myConfiguration.setLayoutAnimationDurationMillis(myLayoutAnimationDurationMillisField.getValue());
    myConfiguration.setDoFitContentAfterLayout(myDoFitContentAfterLayoutCheckBox.isSelected());
    myConfiguration.setDoRelayoutOnNewElements(myDoRelayoutCheckBox.isSelected());
  }

  /**
   * True if the form's own flag is set or the tree root reports a change; the root must be a
   * DiagramSettingsTreeNode or the cast fails.
   */
  public boolean changed() {
    return myHasChanged || ((DiagramSettingsTreeNode)myTree.getModel().getRoot()).isChanged();
  }

  /**
   * Touches only the form's flag; the tree's flag is separate.
   */
  public void setChanged(final boolean changed) {
    myHasChanged = changed;
  }

  /**
   * copyBean writes the working copy's serialized properties onto the stored object in place, and
   * the tree writes its state after that, so nothing the tree sets is replaced by the copy.
   */
  public void apply() {
    XmlSerializerUtil.copyBean(myConfiguration, myInitialConfiguration);
    ((DiagramSettingsTree)myTree).apply(myInitialConfiguration);
    // Clears only the form's flag; changed still asks the tree root as well.
    setChanged(false);
  }

  /**
   * Reloads the controls and the tree from the stored configuration. The working copy is not
   * recreated; it is refreshed only by the update calls that fillValues' events trigger.
   */
  public void reset() {
    fillValues(myInitialConfiguration);
    ((DiagramSettingsTree)myTree).reset();
    // Must come after fillValues, whose control events raise the flag.
    setChanged(false);
  }

  /**
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    // Must run first: the tree it creates is put into the scroll pane near the end of this method.
    createUIComponents();
    final JPanel panel1 = new JPanel();
    myComponent = panel1;
    // Root grid of 3 rows by 2 columns: row 0 holds the category caption, column 0 of rows 1 and 2
    // the tree, column 1 the settings panel above a vertical spacer. A gap of -1 keeps the layout
    // manager's default.
    panel1.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
    final JPanel panel2 = new JPanel();
    // Settings grid of 13 rows by 3 columns: column 0 holds only full-width titles and an
    // indenting spacer, column 1 labels and check boxes, column 2 value controls. Rows run: scope,
    // appearance title, node item style, item length, grid, animations, syntax highlighting,
    // layout title, default layout, category switch, animation duration, fit content, relayout.
    panel2.setLayout(new GridLayoutManager(13, 3, new Insets(0, 0, 0, 0), -1, -1));
    panel1.add(panel2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                                           GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                           GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null,
                                           null));
    myDoFitContentAfterLayoutCheckBox = new JCheckBox();
    loadButtonText(myDoFitContentAfterLayoutCheckBox,
                   DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class).getString("fit.content.after.layout"));
    // Arguments are row, column, row span, column span, anchor, fill, horizontal and vertical size
    // policy, then minimum, preferred and maximum size; this check box sits in row 11 and spans
    // columns 1 and 2.
    panel2.add(myDoFitContentAfterLayoutCheckBox, new GridConstraints(11, 1, 1, 2, GridConstraints.ANCHOR_WEST,
                                                                      GridConstraints.FILL_NONE,
                                                                      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                                      GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDoRelayoutCheckBox = new JCheckBox();
    loadButtonText(myDoRelayoutCheckBox,
                   DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class)
                     .getString("do.relayout.when.new.elements.were.added"));
    panel2.add(myDoRelayoutCheckBox, new GridConstraints(12, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                         GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                         GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDoShowGridCheckBox = new JCheckBox();
    myDoShowGridCheckBox.setSelected(false);
    loadButtonText(myDoShowGridCheckBox,
                   DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class).getString("show.grid.by.default"));
    panel2.add(myDoShowGridCheckBox, new GridConstraints(4, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                         GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                         GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDoItemSyntaxHighlightingCheckBox = new JCheckBox();
    myDoItemSyntaxHighlightingCheckBox.setSelected(false);
    loadButtonText(myDoItemSyntaxHighlightingCheckBox,
                   DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class)
                     .getString("enable.node.items.syntax.highlighting"));
    panel2.add(myDoItemSyntaxHighlightingCheckBox, new GridConstraints(6, 1, 1, 2, GridConstraints.ANCHOR_WEST,
                                                                       GridConstraints.FILL_NONE,
                                                                       GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                                       GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label1 = new JLabel();
    loadLabelText(label1,
                  DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class).getString("default.layout"));
    // The preferred size of 204 by 19, shared by the value labels in column 1, gives them a common
    // width so the controls in column 2 line up.
    panel2.add(label1, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                           new Dimension(204, 19), null));
    myLayoutsComboBox = new JComboBox<String>();
    myLayoutsComboBox.setModel(new DefaultComboBoxModel<String>());
    panel2.add(myLayoutsComboBox, new GridConstraints(8, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                      GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                      null));
    final JLabel label2 = new JLabel();
    loadLabelText(label2,
                  DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class).getString("default.scope"));
    // The scope label starts in column 0 and spans two columns, so it is not indented like the
    // rows under the titles.
    panel2.add(label2, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label3 = new JLabel();
    loadLabelText(label3,
                  DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class)
                    .getString("layout.on.category.switch"));
    panel2.add(label3, new GridConstraints(9, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                           new Dimension(204, 19), null));
    myScopesCombobox = new JComboBox<String>();
    panel2.add(myScopesCombobox, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                     GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                     GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                     null));
    myLayoutOnCategorySwitchComboBox = new JComboBox<DiagramLayoutOnCategorySwitch>();
    panel2.add(myLayoutOnCategorySwitchComboBox,
               new GridConstraints(9, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBLabel jBLabel1 = new JBLabel();
    loadLabelText(jBLabel1,
                  DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class)
                    .getString("shorten.node.items.on.length"));
    panel2.add(jBLabel1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                             GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                             new Dimension(204, 19), null));
    final JBLabel jBLabel2 = new JBLabel();
    loadLabelText(jBLabel2,
                  DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class)
                    .getString("layout.animation.duration"));
    panel2.add(jBLabel2, new GridConstraints(10, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                             GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                             new Dimension(204, 19), null));
    // Accepts 10 to 1000; the text starts empty until reset fills it.
    myItemMaxLengthField = new IntegerField();
    myItemMaxLengthField.setMaxValue(1000);
    myItemMaxLengthField.setMinValue(10);
    myItemMaxLengthField.setText("");
    panel2.add(myItemMaxLengthField, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                         GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                         GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                         null));
    myLayoutAnimationDurationMillisField = new IntegerField();
    // Accepts 0 to 5000, so a zero duration is allowed; the text starts empty until reset fills
    // it.
    myLayoutAnimationDurationMillisField.setMaxValue(5000);
    myLayoutAnimationDurationMillisField.setMinValue(0);
    myLayoutAnimationDurationMillisField.setText("");
    panel2.add(myLayoutAnimationDurationMillisField, new GridConstraints(10, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                                                                         GridConstraints.FILL_HORIZONTAL,
                                                                         GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                                         GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final TitledSeparator titledSeparator1 = new TitledSeparator();
    titledSeparator1.setText(
      DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class).getString("diagram.settings.layout.title"));
    // Both titles span all three columns, so they sit outside the indent made by the column 0
    // spacer.
    panel2.add(titledSeparator1, new GridConstraints(7, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                     GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                     null));
    final TitledSeparator titledSeparator2 = new TitledSeparator();
    titledSeparator2.setText(
      DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class).getString("diagram.settings.appearance.title"));
    panel2.add(titledSeparator2, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                     GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                     null));
    myEnableAnimationsCheckBox = new JCheckBox();
    myEnableAnimationsCheckBox.setSelected(false);
    loadButtonText(myEnableAnimationsCheckBox,
                   DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class)
                     .getString("diagram.settings.enable.animations"));
    panel2.add(myEnableAnimationsCheckBox, new GridConstraints(5, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                               GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBLabel jBLabel3 = new JBLabel();
    loadLabelText(jBLabel3,
                  DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class)
                    .getString("diagram.node.item.style"));
    panel2.add(jBLabel3, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                             GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                             new Dimension(204, 19), null));
    myNodeItemStyleCombobox = new JComboBox<DiagramNodeItemStyle>();
    panel2.add(myNodeItemStyleCombobox, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                            GridConstraints.SIZEPOLICY_FIXED, null,
                                                            null, null));
    final Spacer spacer1 = new Spacer();
    // Its minimum width of 20 in column 0 indents the rows under each title; one spacer serves the
    // whole column.
    panel2.add(spacer1,
               new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                   GridConstraints.SIZEPOLICY_CAN_SHRINK, new Dimension(20, -1), null,
                                   null));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new BorderLayout(0, 0));
    // The tree area spans rows 1 and 2 of column 0 with a preferred size of 358 by 471 and wants
    // to grow, so spare width goes to the tree.
    panel1.add(panel3, new GridConstraints(1, 0, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                           GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                           GridConstraints.SIZEPOLICY_WANT_GROW,
                                           GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                           null, new Dimension(358, 471), null));
    final JScrollPane jScrollPane1 = new JBScrollPane();
    panel3.add(jScrollPane1, BorderLayout.CENTER);
    // The tree made in createUIComponents becomes the scroll pane's view.
    jScrollPane1.setViewportView(myTree);
    final Spacer spacer2 = new Spacer();
    // Takes spare height below the settings panel so the settings stay at the top.
    panel1.add(spacer2,
               new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel label4 = new JLabel();
    loadLabelText(label4,
                  DynamicBundle.getBundle("messages/DiagramBundle", DiagramSettingsForm.class)
                    .getString("settings.select.categories.text"));
    // Preferred width 358 matches the tree area; maximum width is 400.
    panel1.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                           new Dimension(358, 19), new Dimension(400, -1)));
    // Links labels to their combo boxes so a label's mnemonic moves focus to its control.
    label1.setLabelFor(myLayoutsComboBox);
    label2.setLabelFor(myScopesCombobox);
    label3.setLabelFor(myLayoutOnCategorySwitchComboBox);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Same panel as getJComponent.
    return myComponent;
  }

  // '&' marks the following character as mnemonic; "&&" yields a literal '&'.
  private void loadLabelText(JLabel comp, String text) {
    // Example: "Default &layout:" yields the text "Default layout:" with mnemonic 'l' at index 8,
    // the length of "Default " when the 'l' is reached. Only the first '&' pair sets the mnemonic;
    // a later "&x" just loses its '&', and a lone trailing '&' is dropped.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for( int i = 0; i < text.length(); i++ ) {
      if( text.charAt(i) == '&' ) {
        // Skips the '&' so the loop looks at the next character, which is appended below in either
        // case.
        i++;
        if( i == text.length() ) {
          break;
        }
        if( !haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // Index into the stripped text, not the source, since result holds only the characters
          // kept so far.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    comp.setText( result.toString() );
    if (haveMnemonic) {
      // A label shows the mnemonic and, through setLabelFor, hands focus to its linked control.
      comp.setDisplayedMnemonic(mnemonic);
      comp.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * Same parsing as loadLabelText, but sets a button mnemonic, which lets the key activate the
   * check box itself.
   */
  private void loadButtonText(AbstractButton comp, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for( int i = 0; i < text.length(); i++ ) {
      if( text.charAt(i) == '&' ) {
        i++;
        if( i == text.length() ) {
          break;
        }
        if( !haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    comp.setText( result.toString() );
    if (haveMnemonic) {
      comp.setMnemonic(mnemonic);
      comp.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

}
