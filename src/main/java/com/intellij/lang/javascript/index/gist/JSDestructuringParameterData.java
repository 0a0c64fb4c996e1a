package com.intellij.lang.javascript.index.gist;

/**
 * The gist data kept for a destructuring parameter (see JSStubElementGist); nothing reads any part of it yet, so it holds none.
 */
public final class JSDestructuringParameterData {
}
