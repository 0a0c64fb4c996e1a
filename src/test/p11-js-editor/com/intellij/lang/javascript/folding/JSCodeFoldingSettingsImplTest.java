/*
 * Checks that the registered JavaScript folding settings are a JSCodeFoldingSettingsImpl, that
 * loadState takes over flags from a saved instance, and that setting the methods flag writes
 * through to the shared CodeFoldingSettings.
 */
package com.intellij.lang.javascript.folding;

import com.intellij.codeInsight.folding.CodeFoldingSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered folding settings take a saved state; imports and methods follow the editor-wide flags.
 */
class JSCodeFoldingSettingsImplTest {
  @Test
  void loadsSavedFlagsAndSharesEditorWideOnes() {
    JSCodeFoldingSettings settings = JSCodeFoldingSettings.getInstance();
    assertInstanceOf(JSCodeFoldingSettingsImpl.class, settings);

    JSCodeFoldingSettingsImpl saved = new JSCodeFoldingSettingsImpl();
    saved.COLLAPSE_OBJECT_LITERALS = true;
    ((JSCodeFoldingSettingsImpl)settings).loadState(saved);
    assertTrue(settings.isCollapseObjectLiterals());
    // The saved instance never set array literals, so they come through as false.
    assertFalse(settings.isCollapseArrayLiterals());

    settings.setCollapseMethods(true);
    assertTrue(CodeFoldingSettings.getInstance().COLLAPSE_METHODS);
  }
}
