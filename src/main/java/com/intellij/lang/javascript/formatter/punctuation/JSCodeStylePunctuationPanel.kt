/*
 * Builds a JavaScript code style tab for punctuation, with combo boxes for semicolon use and
 * enforcement, quote type and enforcement, and trailing commas, placed above a preview editor.
 * Each combo is backed by a DefaultComboBoxModel of SimpleComboboxItem. String items are turned
 * into booleans by comparing the selected value with localized bundle messages; the trailing comma
 * combo holds enum values. resetImpl pushes settings into the models while muting change events,
 * and isModified and apply read the models back into JSCodeStyleSettings. The quote and trailing
 * comma rows are built by PunctuationQuotesRow and TrailingCommaRow, which are given this panel.
 */
package com.intellij.lang.javascript.formatter.punctuation

import com.intellij.application.options.CodeStyleAbstractPanel
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.lang.Language
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.ItemListener
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Within this class, showAddTrailingComma is only forwarded to TrailingCommaRow. Subclasses supply
 * fileType, which drives the preview highlighter.
 */
abstract class JSCodeStylePunctuationPanel(language: Language?, settings: CodeStyleSettings, showAddTrailingComma: Boolean) :
  CodeStyleAbstractPanel(language, null, settings) {

  private val myPanel = JPanel(GridBagLayout())

  /**
   * These models are internal so the row builders can reach them. In the String models, each
   * item's value equals its localized title.
   */
  internal val myQuotesTypeModel = DefaultComboBoxModel<SimpleComboboxItem<String>>()
  internal val myEnforceQuotesModel = DefaultComboBoxModel<SimpleComboboxItem<String>>()
  internal val myEnforceSemicolonsModel = DefaultComboBoxModel<SimpleComboboxItem<String>>()
  internal val myUseSemicolonsModel = DefaultComboBoxModel<SimpleComboboxItem<String>>()
  internal val myTrailingCommaModel = DefaultComboBoxModel<SimpleComboboxItem<JSCodeStyleSettings.TrailingCommaOption>>()
  /**
   * This is true only while resetImpl runs, so the listener can tell programmatic selections from
   * user edits.
   */
  private var myInsideUpdate = false

  init {
    // ignore item events caused by resetImpl
    val listener = ItemListener {
      if (!myInsideUpdate) somethingChanged()
    }

    val component = panel {
      row {
        val cb = comboBox(myUseSemicolonsModel)
        // initCombobox selects the first item it adds, so before any reset the defaults are "use"
        // semicolons and enforce only "in new code".
        initCombobox(
          myUseSemicolonsModel,
          JavaScriptBundle.message("settings.code.style.option.use"),
          JavaScriptBundle.message("settings.code.style.dont.use")
        )
        // The label is added after the combo it describes, and labelFor links the two for
        // assistive technologies.
        label(JavaScriptBundle.message("settings.code.style.semicolon.to.terminate.statements")).component.labelFor = cb.component
        comboBox(myEnforceSemicolonsModel)
        initCombobox(
          myEnforceSemicolonsModel,
          JavaScriptBundle.message("settings.code.style.in.new.code"),
          JavaScriptBundle.message("settings.code.style.always")
        )
      }

      row(init = PunctuationQuotesRow(this@JSCodeStylePunctuationPanel, listener))
      row(init = TrailingCommaRow(this@JSCodeStylePunctuationPanel, showAddTrailingComma))
    }

    // The options panel is anchored to the top with 10-pixel insets.
    val constraints = GridBagConstraints()
    constraints.anchor = GridBagConstraints.NORTH
    constraints.insets = JBUI.insets(10)

    myPanel.add(component, constraints)

    val previewPanel = JPanel()
    val constraints1 = GridBagConstraints()
    // With fill BOTH and weights of 1.0, the preview takes all the space the options panel does
    // not use.
    constraints1.fill = GridBagConstraints.BOTH
    constraints1.weightx = 1.0
    constraints1.weighty = 1.0

    myPanel.add(previewPanel, constraints1)
    installPreviewPanel(previewPanel)

    addPanelToWatch(myPanel)
  }

  override fun createHighlighter(scheme: EditorColorsScheme): EditorHighlighter? {
    // The highlighter comes from the provider registered for the subclass's fileType, and the
    // project is guessed from this panel's component.
    val provider = FileTypeEditorHighlighterProviders.INSTANCE.forFileType(fileType)
    return provider.getEditorHighlighter(
      ProjectUtil.guessCurrentProject(getPanel()),
      fileType,
      null,
      scheme
    )
  }

  override fun getRightMargin(): Int = 60

  protected abstract val fileType: FileType

  override fun getTabTitle(): String = JavaScriptBundle.message("js.code.style.punctuation.tab.title")

  /**
   * The preview has double-quoted strings and an array with a trailing comma, so changes to the
   * quote and comma options are visible in it.
   */
  override fun getPreviewText(): String = """const myLink = {
    img: "btn.gif",
    text: text,
    width: 128
}

const cssClasses = ["bold", "red",]"""

  override fun apply(settings: CodeStyleSettings) {
    val jsCodeStyleSettings = getCustomJSSettings(settings)
    val useSemicolons = useSemicolonSelected()

    // This comparison must run before the assignment below, because it uses the stored value to
    // detect a change. The code analyzer is restarted only when the semicolon choice actually
    // differs and the project is not the default one.
    if (useSemicolons != jsCodeStyleSettings.USE_SEMICOLON_AFTER_STATEMENT) {
      val project = ProjectUtil.guessCurrentProject(getPanel())
      if (!project.isDefault) {
        DaemonCodeAnalyzer.getInstance(project).restart()
      }
    }

    jsCodeStyleSettings.USE_SEMICOLON_AFTER_STATEMENT = useSemicolons
    jsCodeStyleSettings.FORCE_SEMICOLON_STYLE = enforceSemicolonsSelected()
    jsCodeStyleSettings.ENFORCE_TRAILING_COMMA = getComboboxValue(myTrailingCommaModel)
    jsCodeStyleSettings.USE_DOUBLE_QUOTES = doubleQuotesSelected()
    jsCodeStyleSettings.FORCE_QUOTE_STYlE = enforceQuotesSelected()
  }

  /**
   * This checks the same five fields that apply writes, so a change is reported exactly when apply
   * would alter something.
   */
  override fun isModified(settings: CodeStyleSettings): Boolean {
    val jsCodeStyleSettings = getCustomJSSettings(settings)
    return jsCodeStyleSettings.USE_SEMICOLON_AFTER_STATEMENT != useSemicolonSelected()
           || jsCodeStyleSettings.ENFORCE_TRAILING_COMMA != getComboboxValue(myTrailingCommaModel)
           || jsCodeStyleSettings.USE_DOUBLE_QUOTES != doubleQuotesSelected()
           || jsCodeStyleSettings.FORCE_QUOTE_STYlE != enforceQuotesSelected()
           || jsCodeStyleSettings.FORCE_SEMICOLON_STYLE != enforceSemicolonsSelected()
  }

  override fun getPanel(): JComponent? = myPanel

  /**
   * The combo labels are added to the searchable options, so searching for "single" or "always"
   * finds this tab.
   */
  override fun processListOptions(): Set<String> {
    val options = HashSet(super.processListOptions())
    options.add(JavaScriptBundle.message("settings.code.style.single"))
    options.add(JavaScriptBundle.message("settings.code.style.double"))
    options.add(JavaScriptBundle.message("settings.code.style.always"))
    options.add(JavaScriptBundle.message("settings.code.style.in.new.code"))
    return options
  }

  override fun resetImpl(settings: CodeStyleSettings) {
    try {
      // The flag is set inside try so that finally clears it even if reading the settings throws.
      myInsideUpdate = true
      val jsCodeStyleSettings = getCustomJSSettings(settings)

      selectComboboxValue(myTrailingCommaModel, jsCodeStyleSettings.ENFORCE_TRAILING_COMMA)
      // Selection works by value. For example, if USE_DOUBLE_QUOTES is true, the item whose value
      // equals the "double" message is selected.
      selectComboboxValue(
        myQuotesTypeModel,
        if (jsCodeStyleSettings.USE_DOUBLE_QUOTES) JavaScriptBundle.message("settings.code.style.double") else JavaScriptBundle.message(
          "settings.code.style.single")
      )
      selectComboboxValue(
        myEnforceQuotesModel,
        if (jsCodeStyleSettings.FORCE_QUOTE_STYlE) JavaScriptBundle.message("settings.code.style.always") else JavaScriptBundle.message(
          "settings.code.style.in.new.code")
      )
      selectComboboxValue(
        myEnforceSemicolonsModel,
        if (jsCodeStyleSettings.FORCE_SEMICOLON_STYLE) JavaScriptBundle.message("settings.code.style.always") else JavaScriptBundle.message(
          "settings.code.style.in.new.code")
      )
      selectComboboxValue(
        myUseSemicolonsModel,
        if (jsCodeStyleSettings.USE_SEMICOLON_AFTER_STATEMENT) JavaScriptBundle.message("settings.code.style.option.use") else JavaScriptBundle.message(
          "settings.code.style.dont.use")
      )
    }
    finally {
      myInsideUpdate = false
    }
  }

  private fun enforceQuotesSelected(): Boolean = getComboboxValue(myEnforceQuotesModel) == JavaScriptBundle.message("settings.code.style.always")

  private fun enforceSemicolonsSelected(): Boolean = getComboboxValue(myEnforceSemicolonsModel) == JavaScriptBundle.message("settings.code.style.always")

  private fun useSemicolonSelected(): Boolean = getComboboxValue(myUseSemicolonsModel) == JavaScriptBundle.message("settings.code.style.option.use")

  private fun doubleQuotesSelected(): Boolean = getComboboxValue(myQuotesTypeModel) == JavaScriptBundle.message("settings.code.style.double")

  private fun getCustomJSSettings(settings: CodeStyleSettings): JSCodeStyleSettings {
    // Custom settings are looked up by the settings class registered for defaultLanguage, and the
    // result is cast to JSCodeStyleSettings.
    val customSettings: CustomCodeStyleSettings = settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(defaultLanguage))
    return customSettings as JSCodeStyleSettings
  }

  companion object {
    internal fun initCombobox(model: DefaultComboBoxModel<SimpleComboboxItem<String>>, vararg items: String) {
      // For plain strings, the value and the shown title are the same text.
      val itemList = items.map { SimpleComboboxItem(value = it, title = it) }
      initCombobox(model, itemList)
    }

    internal fun <T> initCombobox(
      model: DefaultComboBoxModel<SimpleComboboxItem<T>>,
      items: List<SimpleComboboxItem<T>>
    ) {
      for (item in items) {
        model.addElement(item)
      }
      // An empty list adds nothing and leaves the model's selection unchanged.
      if (items.isNotEmpty()) {
        model.selectedItem = items[0]
      }
    }

    /**
     * The model must have a selection. A null selectedItem fails this cast, and initCombobox
     * guarantees a selection only for non-empty lists.
     */
    private fun <T> getComboboxValue(combobox: DefaultComboBoxModel<SimpleComboboxItem<T>>): T {
      @Suppress("UNCHECKED_CAST")
      return (combobox.selectedItem as SimpleComboboxItem<T>).value
    }

    /**
     * Every element is scanned using equals. If several items match, the last one stays selected;
     * if none match, the previous selection is kept.
     */
    private fun <T> selectComboboxValue(combobox: DefaultComboBoxModel<SimpleComboboxItem<T>>, value: T) {
      val size = combobox.size
      for (i in 0 until size) {
        combobox.getElementAt(i)?.let { comboItem ->
          if (comboItem.value == value) {
            combobox.selectedItem = comboItem
          }
        }
      }
    }
  }

  internal class SimpleComboboxItem<T>(val value: T, val title: String) {
    /**
     * Swing renders combo items through toString, so the title is what the user sees.
     */
    override fun toString(): String {
      return title
    }
  }
}
