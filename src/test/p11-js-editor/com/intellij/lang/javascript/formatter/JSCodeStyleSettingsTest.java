/*
 * Tests the JavaScript code style setup: the provider found for the JavaScript language, its
 * common defaults, and the static JSCodeStyleSettings helpers that give quote, semicolon, comment
 * prefix and blacklisted imports for a PSI element. The first test reads the defaults, then edits
 * a separate settings object and puts it in force with CodeStyle.runWithLocalSettings, so the
 * helpers see the edits only inside the lambda. The second test drives the settings page through
 * createComponent, reset, isModified and apply. The third gathers every custom field name the
 * provider shows and resolves each one by reflection on both settings classes.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider.SettingsType;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered JavaScript code style provider gives the defaults and the options that the editor features
 * read through JSCodeStyleSettings.
 */
class JSCodeStyleSettingsTest {
  @Test
  void registeredProviderDefaultsAndSettingsReadForAFile() throws Exception {
    // The project rests on a throwaway directory, and the file is parsed from an in-memory
    // LightVirtualFile.
    HostProject project = new HostProject(Files.createTempDirectory("js-code-style-test"));
    PsiFile file = new JavascriptParserDefinition().createFile(new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("a.js", JavaScriptFileType.INSTANCE, "foo();\n"), false));
    // Offset 0 gives the first leaf of "foo();", and the helpers below read their settings for
    // this element.
    PsiElement element = file.findElementAt(0);

    assertInstanceOf(JSLanguageCodeStyleSettingsProvider.class,
                     LanguageCodeStyleSettingsProvider.findUsingBaseLanguage(JavascriptLanguage.INSTANCE));
    // A fresh CodeStyleSettings carries the provider's defaults: continuation indent 4 and a space
    // after the line comment marker.
    CodeStyleSettings settings = new CodeStyleSettings();
    CommonCodeStyleSettings common = settings.getCommonSettings(JavascriptLanguage.INSTANCE);
    assertEquals(4, common.getIndentOptions().CONTINUATION_INDENT_SIZE);
    assertTrue(common.LINE_COMMENT_ADD_SPACE);

    // Outside the local-settings block, the defaults give double quotes, a semicolon and "// ".
    assertEquals("\"", JSCodeStyleSettings.getQuote(element));
    assertEquals(";", JSCodeStyleSettings.getSemicolon(element));
    assertEquals("// ", JSCodeStyleSettings.getLineCommentPrefix(element));

    JSCodeStyleSettings custom = settings.getCustomSettings(JSCodeStyleSettings.class);
    custom.USE_DOUBLE_QUOTES = false;
    custom.USE_SEMICOLON_AFTER_STATEMENT = false;
    custom.BLACKLIST_IMPORTS = "rxjs/Rx,lodash";
    // The edits made above to settings apply to element only while this block runs.
    CodeStyle.runWithLocalSettings(project, settings, () -> {
      assertEquals('\'', JSCodeStyleSettings.getQuoteChar(element));
      // With semicolons off, the helper returns an empty string rather than null.
      assertEquals("", JSCodeStyleSettings.getSemicolon(element));
      // The comma-separated string is split into its entries in order: "rxjs/Rx,lodash" gives
      // rxjs/Rx, then lodash.
      assertArrayEquals(new String[]{"rxjs/Rx", "lodash"}, JSCodeStyleSettings.getSettings(element).getBlacklistImports());
    });
  }

  @Test
  void settingsPageReadsAndWritesThePunctuationOptions() {
    CodeStyleSettings settings = new CodeStyleSettings();
    settings.getCustomSettings(JSCodeStyleSettings.class).USE_DOUBLE_QUOTES = false;
    // The page's panel is built before reset fills it from settings.
    CodeStyleConfigurable page = new JSLanguageCodeStyleSettingsProvider().createConfigurable(settings, new CodeStyleSettings());
    assertNotNull(page.createComponent());
    // Right after a reset from the same settings nothing differs, so isModified is false.
    page.reset(settings);
    assertFalse(page.isModified());

    CodeStyleSettings other = new CodeStyleSettings();
    // apply writes the page's values into another settings object: the single-quote choice from
    // reset carries over, and the semicolon option keeps its default of true.
    page.apply(other);
    assertFalse(other.getCustomSettings(JSCodeStyleSettings.class).USE_DOUBLE_QUOTES);
    assertTrue(other.getCustomSettings(JSCodeStyleSettings.class).USE_SEMICOLON_AFTER_STATEMENT);
  }

  @Test
  void everyShownCustomOptionIsAFieldOfTheJavaScriptAndTypeScriptSettings() throws Exception {
    List<String> fields = new ArrayList<>();
    // Records only field names, and it catches both showCustomOption overloads so anchored options
    // are counted too.
    CodeStyleSettingsCustomizable consumer = new CodeStyleSettingsCustomizable() {
      @Override
      public void showCustomOption(Class<? extends CustomCodeStyleSettings> settingsClass, String fieldName, String title,
                                   String groupName, Object... options) {
        fields.add(fieldName);
      }

      @Override
      public void showCustomOption(Class<? extends CustomCodeStyleSettings> settingsClass, String fieldName, String title,
                                   String groupName, OptionAnchor anchor, String anchorFieldName, Object... options) {
        fields.add(fieldName);
      }
    };
    // Each settings type is visited, so options from every group are gathered.
    for (SettingsType type : SettingsType.values()) {
      new JSLanguageCodeStyleSettingsProvider().customizeSettings(consumer, type);
    }
    // A known name must be present; an empty list would let the loop below pass without checking
    // anything.
    assertTrue(fields.contains("FUNCTION_EXPRESSION_BRACE_STYLE"));
    // getField throws for a missing public field, which fails the test, so each name must exist on
    // both settings classes.
    for (String field : fields) {
      JSCodeStyleSettings.class.getField(field);
      TypeScriptCodeStyleSettings.class.getField(field);
    }
  }
}
