package com.intellij.lang.javascript.refactoring.introduce;

/**
 * Base of the dialogs an introduce refactoring asks its settings in, where it does not work in place.
 */
public abstract class JSBaseIntroduceDialog {
}
