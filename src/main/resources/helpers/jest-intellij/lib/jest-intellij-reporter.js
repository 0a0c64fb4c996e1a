'use strict';
// Jest reporter that prints the run as ##teamcity test messages: a suite for each test file and each describe block,
// a test for each it/test, with "test://" and "suite://" location hints (file path, then the names, joined by '.').

function escapeValue(str) {
  return String(str).replace(/[|'\[\]\n\r]/g, function (c) {
    return {'|': '||', "'": "|'", '[': '|[', ']': '|]', '\n': '|n', '\r': '|r'}[c];
  });
}

function escapeName(name) {
  return String(name).replace(/[\\.]/g, function (c) { return '\\' + c; });
}

function message(name, attrs) {
  var text = '##teamcity[' + name;
  Object.keys(attrs).forEach(function (key) {
    text += ' ' + key + "='" + escapeValue(attrs[key]) + "'";
  });
  process.stdout.write(text + ']\n');
}

function locationHint(protocol, path, names) {
  return protocol + '://' + [path].concat(names).map(escapeName).join('.');
}

class JestIntellijReporter {
  onRunStart() {
    message('testingStarted', {});
  }

  onTestResult(test, testResult) {
    var path = testResult.testFilePath;
    var fileName = require('path').basename(path);
    message('testSuiteStarted', {name: fileName, locationHint: 'file://' + path});
    var openSuites = [];
    testResult.testResults.forEach(function (result) {
      var suites = result.ancestorTitles;
      var common = 0;
      while (common < openSuites.length && common < suites.length && openSuites[common] === suites[common]) {
        common++;
      }
      while (openSuites.length > common) {
        message('testSuiteFinished', {name: openSuites.pop()});
      }
      while (openSuites.length < suites.length) {
        var suite = suites[openSuites.length];
        openSuites.push(suite);
        message('testSuiteStarted', {name: suite, locationHint: locationHint('suite', path, openSuites)});
      }
      var names = suites.concat([result.title]);
      message('testStarted', {name: result.title, locationHint: locationHint('test', path, names)});
      if (result.status === 'failed') {
        var details = (result.failureMessages || []).join('\n');
        var firstLine = details.split('\n')[0];
        message('testFailed', {name: result.title, message: firstLine, details: details});
      }
      else if (result.status === 'pending' || result.status === 'skipped' || result.status === 'todo') {
        message('testIgnored', {name: result.title});
      }
      message('testFinished', {name: result.title, duration: result.duration || 0});
    });
    while (openSuites.length > 0) {
      message('testSuiteFinished', {name: openSuites.pop()});
    }
    if (testResult.testExecError) {
      message('testStarted', {name: fileName});
      message('testFailed', {name: fileName, message: testResult.testExecError.message || String(testResult.testExecError),
        details: testResult.testExecError.stack || ''});
      message('testFinished', {name: fileName});
    }
    message('testSuiteFinished', {name: fileName});
  }

  onRunComplete() {
    message('testingFinished', {});
  }
}

module.exports = JestIntellijReporter;
