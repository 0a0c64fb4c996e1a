package com.intellij.lang.javascript.psi.impl;

/**
 * The gist data kept for a function (see JSStubElementGist); nothing reads any part of it yet, so it holds none.
 */
public final class JSFunctionCachedData {
}
