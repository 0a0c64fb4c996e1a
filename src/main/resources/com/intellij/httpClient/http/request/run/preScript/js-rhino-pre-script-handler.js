// Defines `client` and `request` for a pre-request script, from the values in __args.
var client = (function (args) {
  var vars = {};
  for (var i = 0; i < args.global.length; i++) {
    var entry = args.global[i];
    vars[String(entry.getKey())] = String(entry.getValue());
  }
  return {
    global: {
      vars: vars,
      set: function (name, value) { vars[name] = String(value); },
      get: function (name) { return Object.prototype.hasOwnProperty.call(vars, name) ? vars[name] : null; },
      clear: function (name) { delete vars[name]; }
    },
    log: function (text) { console.log(text); }
  };
})(__args);

var crypto = __args.cryptoSupport;

var request = (function (provider) {
  var vars = {};
  return {
    variables: {
      vars: vars,
      set: function (name, value) { vars[name] = String(value); },
      get: function (name) { return Object.prototype.hasOwnProperty.call(vars, name) ? vars[name] : null; }
    },
    environment: {
      get: function (name) { var value = provider.getEnvironmentVariable(name); return value == null ? null : String(value); }
    }
  };
})(__args.elementsProvider);
