// Stand-in for the host platform's BasePresentation: an inlay presentation that ignores mouse events unless a subclass handles them.
package com.intellij.codeInsight.hints.presentation;

public abstract class BasePresentation implements InlayPresentation {
}
