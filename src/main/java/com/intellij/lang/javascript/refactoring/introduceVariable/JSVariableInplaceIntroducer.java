/*
 * Runs the in-place "introduce variable" flow for JavaScript and lets the user switch the
 * declaration kind (let, var or const) from a small radio panel, restarting the template on each
 * switch. The chosen kind lives in a field that the settings object from
 * getInplaceIntroduceSettings reads on every call, so a restart picks up the new kind. Just before
 * a restart from the panel, the current name suggestions are stored in a field that suggestNames
 * returns in place of fresh ones, and the field is cleared right after. When the introduction
 * finishes, the base post-introduce tasks run first and then the caller's callback.
 */
package com.intellij.lang.javascript.refactoring.introduceVariable;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.refactoring.introduce.BaseIntroduceSettings;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceDialog;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Responsible for "Introduce Variable" feature in-place mode.
 */
public class JSVariableInplaceIntroducer extends JSVariableInplaceIntroducerBase {
  /**
   * Starts as the last kind stored for the project and dialect, and is later changed by the radio
   * buttons or by selectVarType.
   */
  private Settings.IntroducedVarType myVarType;
  /**
   * Executes upon {@link #performPostIntroduceTasks()}.
   */
  private final Runnable myCallback;
  /**
   * When true, getComponent returns null, so no kind selector is shown.
   */
  private final boolean mySilent;


  /**
   * Names to suggest for introduced variable <br>
   * Set right before {@link #restartInplaceIntroduceTemplate()} invocation.
   * @see #suggestNames(boolean, JSVariable)
   */
  private String @Nullable [] myForcedSuggestedNames = null;

  public JSVariableInplaceIntroducer(Project project,
                                     Editor editor,
                                     JSExpression[] occurrences,
                                     JSBaseIntroduceHandler<? extends JSElement, BaseIntroduceSettings, ? extends JSBaseIntroduceDialog> handler,
                                     JSBaseIntroduceHandler.BaseIntroduceContext<BaseIntroduceSettings> context,
                                     Runnable callback,
                                     boolean silent
  ) {
    super(project, editor, occurrences, JavaScriptFileType.INSTANCE, handler, context);
    this.myVarType = JSIntroduceVariableHandler.getLastIntroduceType(project, this.myDialectOptionHolder);
    this.myCallback = callback;
    this.mySilent = silent;
  }

  @Override
  protected JComponent getComponent() {
    if (this.mySilent) return null; // Not needed in silent mode
    // Get available var types in context of current dialect
    final boolean letEnabled = JSIntroduceVariableHandler.varTypeEnabled(this.myDialectOptionHolder, Settings.IntroducedVarType.LET);
    final boolean constEnabled = JSIntroduceVariableHandler.varTypeEnabled(this.myDialectOptionHolder, Settings.IntroducedVarType.CONST);
    if (!constEnabled && !letEnabled) return null; // Displaying this panel makes no sense when only `var` is available
    // Read again here so that the button for the stored kind starts selected.
    final Settings.IntroducedVarType lastSelected = JSIntroduceVariableHandler.getLastIntroduceType(myProject, this.myDialectOptionHolder);
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(null);
    final ButtonGroup buttonGroup = new ButtonGroup();
    if (letEnabled) {
      final JRadioButton letTypeSelector = new JRadioButton(JSVarStatement.VarKeyword.LET.getText());
      initTypeSelector(letTypeSelector, 'l', Settings.IntroducedVarType.LET, lastSelected);
      panel.add(letTypeSelector);
      buttonGroup.add(letTypeSelector);
    }
    // The var button is always added, between let and const when those are shown, so the panel
    // holds two or three buttons.
    final JRadioButton varTypeSelector = new JRadioButton(JSVarStatement.VarKeyword.VAR.getText());
    initTypeSelector(varTypeSelector, 'v', Settings.IntroducedVarType.VAR, lastSelected);
    panel.add(varTypeSelector);
    buttonGroup.add(varTypeSelector);
    if (constEnabled) {
      final JRadioButton constTypeSelector = new JRadioButton(JSVarStatement.VarKeyword.CONST.getText());
      initTypeSelector(constTypeSelector, 'c', Settings.IntroducedVarType.CONST, lastSelected);
      panel.add(constTypeSelector);
      buttonGroup.add(constTypeSelector);
    }
    return panel;
  }

  @SuppressWarnings("Duplicates")
  private void initTypeSelector(
    JRadioButton selector,
    char mnemonic,
    final Settings.IntroducedVarType newVarType,
    Settings.IntroducedVarType lastSelected
  ) {
    // The button never takes focus, while its mnemonic letter still selects it.
    selector.setFocusable(false);
    selector.setMnemonic(mnemonic);
    // Only the button whose kind equals the stored kind starts selected, and the ButtonGroup keeps
    // at most one selected afterwards.
    selector.setSelected(lastSelected == newVarType);
    selector.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        JSVariableInplaceIntroducer.this.myVarType = newVarType;
        // Stores the choice for the project so the next introduction starts with this kind.
        JSIntroduceVariableHandler.setLastIntroduceType(myProject, newVarType);
        try {
          // Keeps the current suggestions across the restart. With no suggestion list, a single
          // name is used: the initial settings' name, or, when that is null, a default derived
          // from the element's kind, giving a one-element array.
          myForcedSuggestedNames = myNameSuggestions != null
                                   ? myNameSuggestions.toArray(String[]::new)
                                   : new String[]{
                                     Objects.requireNonNullElse(myInitialSettings.getVariableName(), JSNameSuggestionsUtil.getDefaultVariableNameFromEntityKind(myElementToRename))
                                   };
          // The restart calls suggestNames, which returns the forced names set just above.
          restartInplaceIntroduceTemplate();
        } finally {
          // Suggested names have affected the template.
          // TemplateState *must* absorb it while constructing
          myForcedSuggestedNames = null;
        }
      }
    });
  }

  @Override
  protected String @NotNull [] suggestNames(boolean replaceAll, @Nullable JSVariable variable) {
    // The forced names are non-null only while a radio button's restart is running; at all other
    // times the base suggestions are used.
    return myForcedSuggestedNames != null ? myForcedSuggestedNames : super.suggestNames(replaceAll, variable);
  }

  @TestOnly
  public void selectVarType(Settings.@NotNull IntroducedVarType varType) {
    // Unlike the radio listener, this neither stores the kind for the project nor forces the name
    // suggestions.
    this.myVarType = varType;
    restartInplaceIntroduceTemplate();
  }

  @Override
  protected Settings getInplaceIntroduceSettings(final String name) {
    // The returned settings read myVarType on each call, so a later kind change is seen, while the
    // name stays fixed at creation and the other values come from the initial settings.
    return new Settings() {

      @Override
      public IntroducedVarType getIntroducedVarType() {
        return JSVariableInplaceIntroducer.this.myVarType;
      }

      @Override
      public boolean isReplaceAllOccurrences() {
        return JSVariableInplaceIntroducer.this.myInitialSettings.isReplaceAllOccurrences();
      }

      @Override
      public String getVariableName() {
        return name;
      }

      @Override
      public String getVariableType() {
        return JSVariableInplaceIntroducer.this.myInitialSettings.getVariableType();
      }
    };
  }

  @Override
  protected void performPostIntroduceTasks() {
    super.performPostIntroduceTasks();
    // The callback runs only after the base post-introduce tasks have completed.
    myCallback.run();
  }
}
