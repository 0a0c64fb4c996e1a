'use strict';
// Preloaded with --require when the run has no pseudo-terminal: jest's watch mode reads keys only from a TTY stdin, so
// stdin is marked as one and put in raw mode where it can be.
if (!process.stdin.isTTY) {
  process.stdin.isTTY = true;
  if (typeof process.stdin.setRawMode !== 'function') {
    process.stdin.setRawMode = function () { return process.stdin; };
  }
}
