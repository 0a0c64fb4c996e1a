/*
 * Finds the JavaScript completion settings page on the application configurable extension point,
 * builds its Swing component and looks up the optional chaining checkbox by its label. It checks
 * that the checkbox follows JSApplicationSettings through reset, isModified and apply. The test
 * flips the stored setting and restores the earlier value in the finally block, even when an
 * assertion fails.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.openapi.options.Configurable;
import host.Registry;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import java.awt.Component;
import java.awt.Container;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The registered completion settings page shows the JavaScript completion options and writes them back.
 */
class JSCodeCompletionConfigurableTest {
  @Test
  void pageBindsTheCompletionSettings() throws Exception {
    Configurable page = (Configurable)Registry.extensionList("com.intellij.applicationConfigurable").stream()
      .filter(JSCodeCompletionConfigurable.class::isInstance).findFirst().orElseThrow();
    JSApplicationSettings settings = JSApplicationSettings.getInstance();
    // the settings service is registered by p13's descriptor, read when p13 is in the build
    assumeTrue(settings != null, "p13-typescript is not in the build");
    boolean before = settings.isOptChainCompletion();
    try {
      // The label comes from JavaScriptBundle, so the search matches whatever text the page shows
      // for that key; checkBox returns null when no button carries it.
      AbstractButton optChain = checkBox(page.createComponent(), JavaScriptBundle.message("settings.javascript.opt.chain.completion"));
      page.reset();
      assertEquals(before, optChain.isSelected());
      assertFalse(page.isModified());

      // Toggling the box alone makes the page report a change; apply then writes the new value
      // into the settings service.
      optChain.setSelected(!before);
      assertTrue(page.isModified());
      page.apply();
      assertEquals(!before, settings.isOptChainCompletion());
    }
    finally {
      settings.setOptChainCompletion(before);
    }
  }

  /**
   * Depth-first search of the component tree for a button whose text equals the label; the first
   * match in child order wins, and null means none was found.
   */
  private static AbstractButton checkBox(Component component, String text) {
    if (component instanceof AbstractButton button && text.equals(button.getText())) return button;
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        AbstractButton found = checkBox(child, text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
