/*
 * Shared constants for the Playwright runner. Two nested paths locate the bundled reporter script
 * under a reporting directory. A list names the config files the editor recognizes, and a constant
 * holds the config property that names the test directory. The documented CLI option list is
 * handed to the run configuration editor as its option catalog. The editor also receives the
 * config file names. All values are fixed at compile time except the two lists, which are built
 * once when the file's class is initialized.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.aqua.runners.js.core.CliOption

/**
 * Begins with a slash, and the reporter path below is built by string concatenation on top of it
 * rather than by a path API.
 */
const val PLAYWRIGHT_REPORTING_DIR_RELATIVE_PATH = "/reporting"

/**
 * Resolves to "/reporting/playwright/playwrightReporter.js". A change to the directory constant
 * above moves this path with it.
 */
const val PLAYWRIGHT_REPORTER_RELATIVE_PATH = "$PLAYWRIGHT_REPORTING_DIR_RELATIVE_PATH/playwright/playwrightReporter.js"

/**
 * Passed to PlaywrightRunConfigurationEditor in this order: TypeScript, then CommonJS/plain
 * JavaScript, then ES module.
 */
val PLAYWRIGHT_CONFIG_FILE_NAMES = listOf("playwright.config.ts", "playwright.config.js", "playwright.config.mjs")

/**
 * Property name looked up inside a Playwright config; it must match the key as spelled in the
 * config file, case included.
 */
const val PLAYWRIGHT_TEST_DIR_PROP_NAME = "testDir"
/**
 * CLI options offered by the editor. Each short and long spelling gets its own entry, as with "-c"
 * and "--config", or "-x" and "--max-failures". The param field holds the argument
 * placeholder, and it is null for flags that take no value.
 */
val PLAYWRIGHT_CLI_OPTIONS = listOf(
    CliOption(name = "--headed", param = null, description = "run tests in headed browsers"),
    CliOption(name = "--browser", param = "<browser name>", description = "run tests in specific browser"),
    CliOption(name = "--debug", param = null, description = "run tests with playwright inspector"),
    CliOption(name = "-c", param = "< file>", description = "configuration file"),
    CliOption(name = "--config", param = "< file>", description = "configuration file"),
    CliOption(name = "--forbid-only", param = null, description = "disallow test.only"),
    CliOption(name = "--global-timeout", param = "<number>", description = "timeout for the whole test in ms"),
    CliOption(name = "--list", param = null, description = "list al tests, but do not run them"),
    CliOption(name = "-x", param = "<N>", description = "stop after the first N failures"),
    CliOption(name = "--max-failures", param = "<N>", description = "stop after the first N failures"),
    CliOption(name = "--output", param = "<dir>", description = "directory for artifacts produced by tests"),
    CliOption(name = "--project", param = "<name>", description = "only run tests for specified project"),
    CliOption(name = "--quiet", param = null, description = "supress stdout and stderr from tests"),
    CliOption(name = "--repeat-each", param = "<N>", description = "run each test N times"),
    CliOption(name = "--retries", param = "<number>", description = "max number of retries for flaky tests"),
    CliOption(name = "--shard", param = "<shard>", description = "shard tests and execute only selected shard"),
    CliOption(name = "--timeout", param = "<number>", description = "max timeout for each test in ms"),
    CliOption(name = "--trace", param = "<mode>", description = "force tracing mode"),
    CliOption(name = "--ignore-snapshots", param = null, description = "whether to ignore snapshots"),
    CliOption(name = "--update-snapshots", param = null, description = "whether to update snapshots"),
    CliOption(name = "-u", param = null, description = "whether to update snapshots"),
    CliOption(name = "-j", param = "<number>", description = "max number of concurrent workers"),
    CliOption(name = "--workers", param = "<number>", description = "max number of concurrent workers"),
)
