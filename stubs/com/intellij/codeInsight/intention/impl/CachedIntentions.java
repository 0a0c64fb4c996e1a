// Stand-in for the host platform's CachedIntentions: the intentions computed for one caret place.
package com.intellij.codeInsight.intention.impl;

public class CachedIntentions {
}
