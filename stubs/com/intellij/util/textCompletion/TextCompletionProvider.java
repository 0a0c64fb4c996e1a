// Stand-in for the host platform's TextCompletionProvider: what a text field with completion offers.
package com.intellij.util.textCompletion;

public interface TextCompletionProvider {
}
