'use strict';
// Playwright reporter that prints the finished run as ##teamcity test messages: a suite for each test file and each
// describe block, a test for each test, with "file://", "suite://" and "test://" location hints (file path, then the
// names, joined by '.'), node ids for the id-based test tree, and each test's file, line, column and duration.

const path = require('path');

function escapeValue(str) {
  return String(str).replace(/[|'\[\]\n\r]/g, function (c) {
    return {'|': '||', "'": "|'", '[': '|[', ']': '|]', '\n': '|n', '\r': '|r'}[c];
  });
}

function escapeName(name) {
  return String(name).replace(/[\\.]/g, function (c) { return '\\' + c; });
}

function stripColors(text) {
  return String(text || '').replace(/\u001b\[[0-9;]*m/g, '');
}

function message(name, attrs) {
  let text = '##teamcity[' + name;
  Object.keys(attrs).forEach(function (key) {
    text += ' ' + key + "='" + escapeValue(attrs[key]) + "'";
  });
  process.stdout.write(text + ']\n');
}

function locationHint(protocol, file, names) {
  return protocol + '://' + [file].concat(names).map(escapeName).join('.');
}

class PlaywrightReporter {
  constructor() {
    this.nextId = 1;
  }

  printsToStdio() {
    return true;
  }

  onBegin(config, suite) {
    this.rootSuite = suite;
    message('testingStarted', {});
  }

  onStdOut(chunk) {
    // a test's console output goes on to the run's console, on the stream it was written to
    process.stdout.write(chunk);
  }

  onStdErr(chunk) {
    process.stderr.write(chunk);
  }

  onEnd() {
    this.reportSuites(this.rootSuite.suites, '0', []);
    message('testingFinished', {});
  }

  reportSuites(suites, parentNodeId, names) {
    suites.forEach((suite) => {
      if (suite.type === 'project' || suite.type === 'root') {
        this.reportSuites(suite.suites, parentNodeId, names);
        return;
      }
      const nodeId = String(this.nextId++);
      const file = suite.location ? suite.location.file : '';
      const isFile = suite.type === 'file';
      const name = isFile ? path.basename(file) : suite.title;
      const suiteNames = isFile ? [] : names.concat([suite.title]);
      message('testSuiteStarted', {
        name: name, nodeId: nodeId, parentNodeId: parentNodeId,
        locationHint: isFile ? 'file://' + file : locationHint('suite', file, suiteNames)
      });
      this.reportTests(suite.tests, nodeId, suiteNames);
      this.reportSuites(suite.suites, nodeId, suiteNames);
      message('testSuiteFinished', {name: name, nodeId: nodeId});
    });
  }

  reportTests(tests, parentNodeId, names) {
    tests.forEach((test) => {
      const nodeId = String(this.nextId++);
      const location = test.location;
      const result = test.results[test.results.length - 1] || {status: 'skipped', duration: 0};
      message('testStarted', {
        name: test.title, nodeId: nodeId, parentNodeId: parentNodeId,
        locationHint: locationHint('test', location.file, names.concat([test.title])),
        file: location.file, line: location.line, column: location.column
      });
      if (result.status === 'skipped') {
        message('testIgnored', {name: test.title, nodeId: nodeId});
      }
      else if (result.status !== test.expectedStatus) {
        const error = result.error || {};
        message('testFailed', {
          name: test.title, nodeId: nodeId,
          message: stripColors(error.message || result.status), details: stripColors(error.stack)
        });
      }
      message('testFinished', {
        name: test.title, nodeId: nodeId, duration: result.duration,
        file: location.file, line: location.line, column: location.column
      });
    });
  }
}

module.exports = PlaywrightReporter;
