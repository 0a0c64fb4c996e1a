package com.intellij.javascript.nodejs;

/**
 * Where a Node.js module was found.
 */
public enum ModuleType {
  /** A package in a node_modules directory. */
  NODE_MODULES_DIR,
  /** A package in a global node_modules folder (NODE_PATH, the global prefix). */
  GLOBAL_FOLDER,
  /** A module under a resource root of the project. */
  RESOURCE_ROOT,
  /** A module required by an exact (relative or absolute) path. */
  EXACT_PATH,
  /** A built-in Node.js module such as "fs". */
  CORE_MODULE
}
