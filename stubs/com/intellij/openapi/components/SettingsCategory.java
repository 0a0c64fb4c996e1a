// Stand-in for the host platform's SettingsCategory: which group of settings a persistent component belongs to.
package com.intellij.openapi.components;

public enum SettingsCategory { UI, KEYMAP, CODE, TOOLS, SYSTEM, PLUGINS, OTHER }
