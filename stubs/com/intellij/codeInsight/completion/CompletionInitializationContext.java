// Stand-in for the host platform's CompletionInitializationContext: what the host knows before a completion runs (nothing the callers read).
package com.intellij.codeInsight.completion;

public final class CompletionInitializationContext {
}
