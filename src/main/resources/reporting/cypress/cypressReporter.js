'use strict';
// Mocha reporter for `cypress run --reporter`: prints the run as ##teamcity test messages, a suite for each spec file and
// each describe block, a test for each it, with "file://", "suite://" and "test://" location hints (spec path, then the
// names, joined by '.') and node ids for the id-based test tree.

const path = require('path');

function escapeValue(str) {
  return String(str).replace(/[|'\[\]\n\r]/g, function (c) {
    return {'|': '||', "'": "|'", '[': '|[', ']': '|]', '\n': '|n', '\r': '|r'}[c];
  });
}

function escapeName(name) {
  return String(name).replace(/[\\.]/g, function (c) { return '\\' + c; });
}

function message(name, attrs) {
  let text = '##teamcity[' + name;
  Object.keys(attrs).forEach(function (key) {
    text += ' ' + key + "='" + escapeValue(attrs[key]) + "'";
  });
  process.stdout.write(text + ']\n');
}

function CypressReporter(runner) {
  let nextId = 1;
  let specFile = '';
  const suiteIds = new Map();
  const testIds = new Map();

  function titles(runnable) {
    const names = [];
    for (let r = runnable; r && !r.root; r = r.parent) names.unshift(r.title);
    return names;
  }

  function hint(protocol, runnable) {
    return protocol + '://' + [specFile].concat(titles(runnable)).map(escapeName).join('.');
  }

  function testId(test) {
    if (!testIds.has(test)) {
      const nodeId = String(nextId++);
      testIds.set(test, nodeId);
      message('testStarted', {name: test.title, nodeId: nodeId, parentNodeId: suiteIds.get(test.parent) || '0',
        locationHint: hint('test', test)});
    }
    return testIds.get(test);
  }

  runner.on('start', function () {
    message('testingStarted', {});
  });
  runner.on('suite', function (suite) {
    const nodeId = String(nextId++);
    suiteIds.set(suite, nodeId);
    if (suite.root) {
      const file = suite.file || (suite.suites[0] || suite.tests[0] || {}).file;
      specFile = file ? path.resolve(file) : '';
      message('testSuiteStarted', {name: path.basename(specFile), nodeId: nodeId, parentNodeId: '0', locationHint: 'file://' + specFile});
      return;
    }
    message('testSuiteStarted', {name: suite.title, nodeId: nodeId, parentNodeId: suiteIds.get(suite.parent) || '0',
      locationHint: hint('suite', suite)});
  });
  runner.on('suite end', function (suite) {
    message('testSuiteFinished', {name: suite.root ? path.basename(specFile) : suite.title, nodeId: suiteIds.get(suite)});
  });
  runner.on('test', testId);
  runner.on('pending', function (test) {
    message('testIgnored', {name: test.title, nodeId: testId(test)});
  });
  runner.on('fail', function (test, error) {
    message('testFailed', {name: test.title, nodeId: testId(test), message: (error && error.message) || 'failed',
      details: (error && error.stack) || ''});
  });
  runner.on('test end', function (test) {
    message('testFinished', {name: test.title, nodeId: testId(test), duration: test.duration || 0});
  });
  runner.on('end', function () {
    message('testingFinished', {});
  });
}

module.exports = CypressReporter;
