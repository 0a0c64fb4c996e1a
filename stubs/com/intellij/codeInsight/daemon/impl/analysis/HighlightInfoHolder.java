// Stand-in for the host platform's HighlightInfoHolder: where a highlighting pass collects the highlights of a file.
package com.intellij.codeInsight.daemon.impl.analysis;

public class HighlightInfoHolder {
}
