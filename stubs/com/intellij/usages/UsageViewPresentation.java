// Stand-in for the host platform's UsageViewPresentation: how a usage view is titled; nothing is shown here.
package com.intellij.usages;

public class UsageViewPresentation {
}
