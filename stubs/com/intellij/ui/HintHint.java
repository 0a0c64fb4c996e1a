// Stand-in for the host platform's HintHint: how a hint is shown (the stand-in keeps no settings).
package com.intellij.ui;

public class HintHint {
}
