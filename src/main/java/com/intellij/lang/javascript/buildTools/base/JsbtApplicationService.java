package com.intellij.lang.javascript.buildTools.base;

/**
 * Application-wide part of a build tool (e.g. Grunt, Gulp), shared by the tool's per-project
 * services.
 */
public abstract class JsbtApplicationService {
}
