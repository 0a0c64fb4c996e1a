package com.intellij.lang.javascript.completion;

/**
 * The keywords a dialect adds to completion, made by the dialect's handlers factory; plain JavaScript adds none beyond
 * those {@link JSKeywordsCompletionProvider} offers.
 */
public class JSCompletionKeywordsContributor {
}
