// Stand-in for the host platform's TabbedLanguageCodeStylePanel: a language's code style tabs (a plain tabbed pane of the tabs added).
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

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

  protected void initTabs(@NotNull CodeStyleSettings settings) {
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
