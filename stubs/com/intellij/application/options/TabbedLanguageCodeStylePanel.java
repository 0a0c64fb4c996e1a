// Stand-in for the host platform's TabbedLanguageCodeStylePanel: a language's code style tabs (a plain tabbed pane of the tabs added).
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the host's panel, the tabs added by addIndentOptionsTab, addWrappingAndBracesTab and
 * addSpacesTab are empty and never report or apply changes, and the current settings argument is
 * ignored. isModified, apply and reset just visit each added tab in order.
 */
public abstract class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
  private final Language myLanguage;
  private final List<CodeStyleAbstractPanel> myTabs = new ArrayList<>();
  private final JTabbedPane myTabbedPane = new JTabbedPane();

  protected TabbedLanguageCodeStylePanel(@Nullable Language language, @NotNull CodeStyleSettings currentSettings,
                                         @NotNull CodeStyleSettings settings) {
    super(settings);
    myLanguage = language;
    initTabs(settings);
  }

  protected void initTabs(CodeStyleSettings settings) {
  }

  protected void addIndentOptionsTab(CodeStyleSettings settings) {
    addTab(new OptionsTab(settings, "Tabs and Indents"));
  }

  protected void addWrappingAndBracesTab(CodeStyleSettings settings) {
    addTab(new OptionsTab(settings, "Wrapping and Braces"));
  }

  protected void addSpacesTab(CodeStyleSettings settings) {
    addTab(new OptionsTab(settings, "Spaces"));
  }

  /** A tab of standard options; the options are not laid out here, so it is an empty panel that changes nothing. */
  private static final class OptionsTab extends CodeStyleAbstractPanel {
    private final String myTitle;
    private final JPanel myPanel = new JPanel();

    private OptionsTab(@NotNull CodeStyleSettings settings, @NotNull String title) {
      super(settings);
      myTitle = title;
    }

    @Override
    protected @NotNull String getTabTitle() {
      return myTitle;
    }

    @Override
    public JComponent getPanel() {
      return myPanel;
    }

    @Override
    public boolean isModified(@NotNull CodeStyleSettings settings) {
      return false;
    }

    @Override
    public void apply(@NotNull CodeStyleSettings settings) {
    }

    @Override
    protected void resetImpl(@NotNull CodeStyleSettings settings) {
    }
  }

  protected void addTab(@NotNull CodeStyleAbstractPanel tab) {
    myTabs.add(tab);
    myTabbedPane.addTab(tab.getTabTitle(), tab.getPanel());
  }

  public @Nullable Language getDefaultLanguage() {
    return myLanguage;
  }

  @Override
  public @NotNull JComponent getPanel() {
    return myTabbedPane;
  }

  @Override
  public boolean isModified(@NotNull CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : myTabs) {
      if (tab.isModified(settings)) return true;
    }
    return false;
  }

  @Override
  public void apply(@NotNull CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : myTabs) tab.apply(settings);
  }

  @Override
  protected void resetImpl(@NotNull CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : myTabs) tab.reset(settings);
  }
}
