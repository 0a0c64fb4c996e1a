/*
 * Builds the table model behind a change-signature dialog for JavaScript-family functions. Each
 * row wraps a JSParameterInfo together with three expression code fragments (type, default value,
 * initializer), all created against one context element. The column set is fixed once in the
 * constructor from the flags and titles passed in. Columns read and write the row's parameter
 * directly, and the name column also re-derives the optional flag from a trailing "?" in
 * TypeScript. Every code fragment created here shares one filter that suppresses intention
 * actions.
 */
package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.lang.javascript.psi.JSElementFactory;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.refactoring.ui.JSEditorTextField;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.IntentionFilterOwner;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.ProjectScope;
import com.intellij.refactoring.changeSignature.ParameterTableModelBase;
import com.intellij.refactoring.changeSignature.ParameterTableModelItemBase;
import com.intellij.refactoring.ui.CodeFragmentTableCellEditorBase;
import com.intellij.refactoring.ui.CodeFragmentTableCellRenderer;
import com.intellij.refactoring.ui.StringTableCellEditor;
import com.intellij.ui.BooleanTableCellEditor;
import com.intellij.ui.BooleanTableCellRenderer;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ComboBoxCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSParameterTableModel extends ParameterTableModelBase<JSParameterInfo, JSParameterTableModelItem> {
  /**
   * Rejects every intention action, so no intentions are offered inside any code fragment this
   * class creates; it is shared by the type, default-value and initializer fragments.
   */
  private static final IntentionFilterOwner.IntentionActionsFilter intentionsNotAvailable =
    intentionAction -> false;

  public JSParameterTableModel(@NotNull PsiElement defaultValueContext,
                               @NlsContexts.ColumnName @Nullable String defaultValueColumnTitle,
                               @NlsContexts.ColumnName @Nullable String initializerColumnTitle,
                               boolean showTypeColumn,
                               boolean showOptionalColumn,
                               boolean isParameterProperty) {
    // The one context element fills both context arguments of the base constructor. Its file type
    // is passed to the column factories so that editors and renderers highlight in the context's
    // language.
    super(
      defaultValueContext, defaultValueContext,
      getColumns(defaultValueContext.getProject(), defaultValueColumnTitle, initializerColumnTitle,
                 showTypeColumn, showOptionalColumn, isParameterProperty, JSChangeSignatureDialog.getFileTypeFromContext(defaultValueContext))
    );
  }

  /**
   * Column order is modifier (optional), name, type (optional), initializer (optional), default
   * value (optional), optional checkbox (optional); a null title omits that column. For example,
   * showTypeColumn true, both titles null, showOptionalColumn false and isParameterProperty false
   * yield just [name, type].
   */
  private static ColumnInfo[] getColumns(Project project,
                                         @NlsContexts.ColumnName @Nullable String defaultValueColumnTitle,
                                         @NlsContexts.ColumnName @Nullable String initializerColumnTitle,
                                         boolean showTypeColumn,
                                         boolean showOptionalColumn,
                                         boolean isParameterProperty, @NotNull LanguageFileType fileType) {
    Collection<ColumnInfo> result = new ArrayList<>();
    if (isParameterProperty) {
      result.add(new JSParameterModifierColumn());
    }
    // Both branches add the name column, so it is always present and comes first unless the
    // modifier column precedes it; only the type column depends on the flag.
    if (showTypeColumn) {
      result.add(new DeclarationColumn(project));
      result.add(new JSTypeColumn(project, fileType));
    }
    else {
      result.add(new DeclarationColumn(project));
    }
    if (initializerColumnTitle != null) {
      result.add(new InitializerColumn(project, fileType, initializerColumnTitle));
    }
    if (defaultValueColumnTitle != null) {
      result.add(new DefaultValueColumn(project, fileType, defaultValueColumnTitle));
    }
    if (showOptionalColumn) {
      result.add(new OptionalFlagColumn());
    }
    return result.toArray(ColumnInfo.EMPTY_ARRAY);
  }

  @Override
  protected JSParameterTableModelItem createRowItem(@Nullable JSParameterInfo parameterInfo) {
    // A null info means a new blank row: empty strings, -1 and false, in the dialect detected for
    // the context element.
    if (parameterInfo == null) {
      parameterInfo = new JSParameterInfo(
        "", "", "", "", -1, false, DialectDetector.dialectOfElement(myDefaultValueContext)
      );
    }

    // Each row gets its own fragments, parsed from the parameter's current texts in the shared
    // context.
    JSExpressionCodeFragment paramTypeCodeFragment = createParameterTypeCellFragment(parameterInfo.getTypeText(), myDefaultValueContext);
    JSExpressionCodeFragment defaultValueCodeFragment = createDefaultValueCellFragment(parameterInfo.getDefaultValue(), myDefaultValueContext);
    JSExpressionCodeFragment initializerCodeFragment = createInitializerCellFragment(parameterInfo.getInitializer(), myDefaultValueContext);

    return new JSParameterTableModelItem(
      parameterInfo, paramTypeCodeFragment, defaultValueCodeFragment, initializerCodeFragment
    );
  }

  @NotNull
  public static JSExpressionCodeFragment createParameterTypeCellFragment(@Nullable String text, @NotNull PsiElement context) {
    JSLanguageDialect dialect = JSChangeSignatureDialog.getDialectFromContext(context);
    // Only ECMA4 dialects parse the type cell with ForceContext.Type; every other dialect uses
    // TypeAllowEmpty.
    JavaScriptParserBase.ForceContext codeFragmentType =
      dialect.getOptionHolder().isECMA4 ? JavaScriptParserBase.ForceContext.Type : JavaScriptParserBase.ForceContext.TypeAllowEmpty;
    // Unlike initializer fragments, type fragments resolve in ProjectScope.getAllScope, which
    // includes libraries, and use TopLevelCompletion.YES rather than LITERAL_VALUES.
    JSExpressionCodeFragment fragment =
      JSElementFactory.createExpressionCodeFragment(
        context.getProject(), StringUtil.notNullize(text), context, dialect,
        ProjectScope.getAllScope(context.getProject()), JSElementFactory.TopLevelCompletion.YES, codeFragmentType
      );
    fragment.setIntentionActionsFilter(intentionsNotAvailable);
    return fragment;
  }

  /**
   * A null text becomes "" before delegating, so default-value cells are built exactly like
   * initializer cells.
   */
  public static JSExpressionCodeFragment createDefaultValueCellFragment(String text, PsiElement context) {
    return createInitializerCellFragment(StringUtil.notNullize(text), context);
  }

  public static JSExpressionCodeFragment createInitializerCellFragment(String text, PsiElement context) {
    // The null force context leaves default expression parsing in place, and
    // ProjectScope.getProjectScope limits resolution to project sources.
    JSExpressionCodeFragment fragment =
      JSElementFactory.createExpressionCodeFragment(
        context.getProject(), StringUtil.notNullize(text), context, JSChangeSignatureDialog.getDialectFromContext(context),
        ProjectScope.getProjectScope(context.getProject()), JSElementFactory.TopLevelCompletion.LITERAL_VALUES, null
      );
    fragment.setIntentionActionsFilter(intentionsNotAvailable);
    return fragment;
  }

  private static class JSTypeColumn extends TypeColumn<JSParameterInfo, JSParameterTableModelItem> {
    private final LanguageFileType myLanguageFileType;

    JSTypeColumn(Project project, LanguageFileType fileType) {
      super(project, fileType, JavaScriptBundle.message("change.signature.column.type"));
      myLanguageFileType = fileType;
    }

    @Override
    public TableCellEditor doCreateEditor(JSParameterTableModelItem item) {
      // Swaps in a JSEditorTextField for the fragment's document instead of the base class's
      // default editor field.
      return new CodeFragmentTableCellEditorBase(myProject, myLanguageFileType) {
        @Override
        protected EditorTextField createEditorField(Document document) {
          return new JSEditorTextField(JSTypeColumn.this.myProject, document, false, null);
        }
      };
    }
  }

  /**
   * Edits the parameter's declaration text as plain text with a StringTableCellEditor, not as a
   * code fragment.
   */
  private static class DeclarationColumn extends ColumnInfoBase<JSParameterInfo, JSParameterTableModelItem, String> {
    private final Project myProject;

    DeclarationColumn(Project project) {
      super(JavaScriptBundle.message("change.signature.column.name"));
      myProject = project;
    }

    @Override
    protected TableCellRenderer doCreateRenderer(JSParameterTableModelItem item) {
      return new ColoredTableCellRenderer() {
        @Override
        public void customizeCellRenderer(@NotNull JTable table,
                                          Object value,
                                          boolean isSelected,
                                          boolean hasFocus,
                                          int row,
                                          int column) {
          // A null value leaves the cell empty.
          if (value == null) return;
          // When the cell is selected or focused, the table's selection state is copied into the
          // renderer with the focus flag off, and the focus border is suppressed. Selected colours
          // still apply, but no focus rectangle is drawn.
          if (isSelected || hasFocus) {
            acquireState(table, true, false, row, column);
            getCellState().updateRenderer(this);
            setPaintFocusBorder(false);
          }
          append((String)value, new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, null));
        }
      };
    }

    @Override
    @Nullable
    public String valueOf(JSParameterTableModelItem item) {
      return item.parameter.getDeclarationText();
    }

    @Override
    public void setValue(JSParameterTableModelItem item, String value) {
      item.parameter.setDeclarationText(value);
      // Renaming always recomputes optionality and overwrites any value set through the checkbox.
      // In TypeScript, "x?" gives true and renaming it to "x" gives false; in other dialects the
      // result is always false.
      item.parameter.setOptional(isDeclaredOptional(item.parameter));
    }

    @Override
    public boolean isCellEditable(JSParameterTableModelItem item) {
      // Names of destructuring parameters cannot be edited here.
      return !item.parameter.isDestructuringParameter();
    }

    @Override
    public TableCellEditor doCreateEditor(JSParameterTableModelItem item) {
      return new StringTableCellEditor(myProject) {
      };
    }
  }

  /**
   * Returns true only for TypeScript parameters whose declaration text ends with "?". A null item,
   * a missing dialect or a non-TypeScript dialect yields false.
   */
  private static boolean isDeclaredOptional(@Nullable final JSParameterInfo item) {
    if (item == null) return false;
    DialectOptionHolder dialect = item.getDialect();
    if (dialect == null || !dialect.isTypeScript) return false;
    return StringUtil.endsWith(item.getDeclarationText(), "?");
  }

  private static class InitializerColumn extends ColumnInfoBase<JSParameterInfo, JSParameterTableModelItem, PsiCodeFragment> {
    private final Project myProject;
    private final LanguageFileType myLanguageFileType;

    InitializerColumn(Project project, LanguageFileType languageFileType, @NlsContexts.ColumnName @NotNull String initializerColumnTitle) {
      super(initializerColumnTitle);
      myProject = project;
      myLanguageFileType = languageFileType;
    }

    @Override
    public boolean isCellEditable(JSParameterTableModelItem item) {
      // Rest parameters and parameters declared optional with "?" get no initializer, so in
      // TypeScript "b?" cannot receive one.
      return !item.parameter.isRest() && !isDeclaredOptional(item.parameter);
    }

    @Override
    public PsiCodeFragment valueOf(JSParameterTableModelItem item) {
      // The cell's value is the row's fragment created in createRowItem, not its text.
      return item.initializerCodeFragment;
    }

    @Override
    public TableCellRenderer doCreateRenderer(JSParameterTableModelItem item) {
      return new CodeFragmentTableCellRenderer(myProject, myLanguageFileType);
    }

    @Override
    public TableCellEditor doCreateEditor(JSParameterTableModelItem item) {
      return new CodeFragmentTableCellEditorBase(myProject, myLanguageFileType) {
        @Override
        protected EditorTextField createEditorField(Document document) {
          return new JSEditorTextField(InitializerColumn.this.myProject, document, false, null);
        }
      };
    }
  }

  /**
   * Offered only for parameter properties. The combo box is always editable and writes the chosen
   * text straight into the parameter's modifiers.
   */
  private static class JSParameterModifierColumn extends ColumnInfo<ParameterTableModelItemBase<JSParameterInfo>, String> {
    JSParameterModifierColumn() {
      super(JavaScriptBundle.message("change.signature.column.name.modifier"));
    }

    @Override
    public boolean isCellEditable(ParameterTableModelItemBase<JSParameterInfo> item) {
      return true;
    }

    @Override
    @Nullable
    public String valueOf(ParameterTableModelItemBase<JSParameterInfo> item) {
      return item.parameter.getModifiersText();
    }

    @Override
    public void setValue(ParameterTableModelItemBase<JSParameterInfo> item, String value) {
      item.parameter.setModifiersText(value);
    }

    private static final List<String> ITEMS = Arrays.asList("", "public", "private", "protected", "public readonly", "private readonly", "protected readonly");

    @Override
    @Nullable
    public TableCellEditor getEditor(ParameterTableModelItemBase<JSParameterInfo> item) {
      return new ComboBoxCellEditor() {
        @Override
        protected List<String> getComboBoxItems() {
          return ITEMS;
        }
      };
    }

    @Override
    public int getWidth(JTable table) {
      // Fixed preferred width that replaces the ColumnInfo default.
      return 180;
    }
  }

  private static class OptionalFlagColumn extends ColumnInfo<ParameterTableModelItemBase<JSParameterInfo>, Boolean> {
    OptionalFlagColumn() {
      super(JavaScriptBundle.message("change.signature.column.name.optional.flag"));
    }

    @Override
    public boolean isCellEditable(ParameterTableModelItemBase<JSParameterInfo> item) {
      // Only new, non-ellipsis parameters can toggle the checkbox. For existing parameters the
      // flag changes only through the name column's "?" rule.
      return !item.isEllipsisType() && item.parameter.isNew();
    }

    @Override
    public Boolean valueOf(ParameterTableModelItemBase<JSParameterInfo> item) {
      return item.parameter.isOptional();
    }

    @Override
    public void setValue(ParameterTableModelItemBase<JSParameterInfo> item, Boolean value) {
      item.parameter.setOptional(value);
    }

    @Override
    public TableCellRenderer getRenderer(ParameterTableModelItemBase<JSParameterInfo> item) {
      return new BooleanTableCellRenderer();
    }

    @Override
    public TableCellEditor getEditor(ParameterTableModelItemBase<JSParameterInfo> item) {
      return new BooleanTableCellEditor();
    }

    @Override
    public int getWidth(JTable table) {
      return 55;
    }
  }
}
