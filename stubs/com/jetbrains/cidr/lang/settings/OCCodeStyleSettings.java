// Stand-in for the C/C++ plug-in's OCCodeStyleSettings: the C/C++ code style options; the stand-in's default names no naming rules.
package com.jetbrains.cidr.lang.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class OCCodeStyleSettings extends CustomCodeStyleSettings {
  public List<NamingConventionRule> NAMING_CONVENTION_RULES = new ArrayList<>();

  public OCCodeStyleSettings(@NotNull CodeStyleSettings container) {
    super("OCCodeStyleSettings", container);
  }
}
