// Defines `client` and `response` for a response handler script, from the values in __args.
var client = (function (args) {
  var vars = {};
  for (var i = 0; i < args.global.length; i++) {
    var entry = args.global[i];
    vars[String(entry.getKey())] = String(entry.getValue());
  }
  var tests = {};
  var state = {
    global: {
      vars: vars,
      set: function (name, value) { vars[name] = String(value); },
      get: function (name) { return Object.prototype.hasOwnProperty.call(vars, name) ? vars[name] : null; },
      isEmpty: function () { return Object.keys(vars).length === 0; },
      clear: function (name) { delete vars[name]; },
      clearAll: function () { Object.keys(vars).forEach(function (name) { delete vars[name]; }); }
    },
    tests: tests,
    test: function (name, func) { tests[name] = { func: func }; },
    assert: function (condition, message) {
      if (!condition) throw new Error(message || "Assertion failed");
    },
    log: function (text) { console.log(text); },
    exit: function () { args.cancelable.accept(state); }
  };
  return state;
})(__args);

var response = (function (args) {
  var text = args.responseBody == null ? null : String(args.responseBody);
  var body = text;
  if (text != null && args.isJson) {
    try { body = JSON.parse(text); } catch (e) { body = text; }
  }
  var headerList = args.headers;
  function valuesOf(name) {
    var values = [];
    for (var i = 0; i < headerList.length; i++) {
      if (String(headerList[i].name).toLowerCase() === String(name).toLowerCase()) values.push(String(headerList[i].value));
    }
    return values;
  }
  return {
    body: body,
    status: Number(args.statusCode),
    contentType: {
      mimeType: args.mimeType == null ? null : String(args.mimeType),
      charset: args.charset == null ? null : String(args.charset)
    },
    headers: {
      valueOf: function (name) { var values = valuesOf(name); return values.length > 0 ? values[0] : null; },
      valuesOf: valuesOf
    }
  };
})(__args);
