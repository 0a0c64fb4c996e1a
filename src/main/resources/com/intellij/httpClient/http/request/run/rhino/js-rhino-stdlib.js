// Shared by response handler and pre-request scripts: console output and jsonPath.
(function (args) {
  var logSupport = args.logSupport;
  var jsonPathSupport = args.jsonPathSupport;

  function toText(value) {
    return typeof value === "string" ? value : JSON.stringify(value);
  }

  function join(values) {
    return Array.prototype.map.call(values, toText).join(" ");
  }

  globalThis.console = {
    log: function () { logSupport.log(join(arguments)); },
    info: function () { logSupport.log(join(arguments)); },
    warn: function () { logSupport.error(join(arguments)); },
    error: function () { logSupport.error(join(arguments)); }
  };

  globalThis.jsonPath = function (value, path) {
    return jsonPathSupport.evaluate(value, path);
  };
})(__args);
