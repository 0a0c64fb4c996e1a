package com.intellij.javascript.nodejs.library.core;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Node.js built-in modules: the public ones that code may require (with or without the {@code node:} scheme),
 * the deprecated public ones the core library leaves out, and the private {@code _xxx} ones it keeps.
 */
public final class NodeCoreModulesCatalog {
  private static final String CORE_MODULE_SCHEME = "node:";

  private static final ImmutableList<String> PUBLIC_CORE_MODULES = ImmutableList.of(
    "assert", "assert/strict", "async_hooks", "buffer", "child_process", "cluster", "console", "constants", "crypto",
    "dgram", "diagnostics_channel", "dns", "dns/promises", "domain", "events", "fs", "fs/promises", "http", "http2",
    "https", "inspector", "module", "net", "os", "path", "path/posix", "path/win32", "perf_hooks", "process", "punycode",
    "querystring", "readline", "readline/promises", "repl", "stream", "stream/consumers", "stream/promises",
    "stream/web", "string_decoder", "sys", "timers", "timers/promises", "tls", "trace_events", "tty", "url", "util",
    "util/types", "v8", "vm", "wasi", "worker_threads", "zlib");

  /** Deprecated public modules, with the module that replaces them where there is one. */
  private static final ImmutableSet<String> PUBLIC_EXCLUDED_CORE_MODULES = ImmutableSet.of("constants", "punycode", "sys");
  private static final ImmutableMap<String, String> EXCLUDED_REPLACEMENTS = ImmutableMap.of("sys", "util");

  private static final ImmutableSet<String> PRIVATE_INCLUDED_CORE_MODULES = ImmutableSet.of(
    "_http_agent", "_http_client", "_http_common", "_http_incoming", "_http_outgoing", "_http_server",
    "_stream_duplex", "_stream_passthrough", "_stream_readable", "_stream_transform", "_stream_wrap",
    "_stream_writable", "_tls_common", "_tls_wrap");

  /** Made after the lists above, which its own set is copied from. */
  public static final NodeCoreModulesCatalog INSTANCE = new NodeCoreModulesCatalog();

  private final ImmutableSet<String> myPublicCoreModules = ImmutableSet.copyOf(PUBLIC_CORE_MODULES);

  private NodeCoreModulesCatalog() {
  }

  public @NotNull ImmutableList<String> getPublicCoreModules() {
    return PUBLIC_CORE_MODULES;
  }

  public @NotNull ImmutableSet<String> getPrivateIncludedCoreModules() {
    return PRIVATE_INCLUDED_CORE_MODULES;
  }

  public boolean isPublicCoreModule(@Nullable String name) {
    return name != null && myPublicCoreModules.contains(StringUtil.trimStart(name, CORE_MODULE_SCHEME));
  }

  public boolean isIncludedCoreModule(String name) {
    return isPublicCoreModule(name) && !isPublicExcludedCoreModule(name) || isPrivateIncludedCoreModule(name);
  }

  public boolean isPublicExcludedCoreModule(String name) {
    return name != null && PUBLIC_EXCLUDED_CORE_MODULES.contains(StringUtil.trimStart(name, CORE_MODULE_SCHEME));
  }

  public boolean isPrivateIncludedCoreModule(String name) {
    return PRIVATE_INCLUDED_CORE_MODULES.contains(name);
  }

  /**
   * The public module that a core module file or name ({@code _stream_readable.js}, {@code node:sys}) stands for:
   * itself when public and kept, the module a private one belongs to ({@code stream}), the replacement of a
   * deprecated one, or null.
   */
  public @Nullable String getPublicReplacementName(@NotNull String path) {
    String name = StringUtil.trimEnd(StringUtil.trimStart(path, CORE_MODULE_SCHEME), ".js");
    if (isPrivateIncludedCoreModule(name)) {
      return name.substring(1, name.indexOf('_', 1));
    }
    if (isPublicExcludedCoreModule(name)) {
      return EXCLUDED_REPLACEMENTS.get(name);
    }
    return isPublicCoreModule(name) ? name : null;
  }
}
