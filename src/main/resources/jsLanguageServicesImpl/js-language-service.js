// The node entry script of the language services (JSLanguageServiceNodeStdProtocolBase starts it with -id=<session>).
// It says "<session> ready", reads the initial state (one JSON line), loads the service plugin the state names and
// answers {success, message} or {success: false, error, stack}; after that every line is a request for the plugin, and
// the plugin's answers go back one JSON object a line.
'use strict';
const readline = require('readline');

const args = process.argv.slice(2);
const idArgument = args.find(arg => arg.startsWith('-id='));
const sessionId = idArgument ? idArgument.substring('-id='.length) : '';
let plugin = null;

function send(message) {
  process.stdout.write(JSON.stringify(message) + '\n');
}

const input = readline.createInterface({input: process.stdin, terminal: false});
input.on('line', line => {
  if (line.trim() === '') return;
  if (plugin != null) {
    plugin.onMessage(JSON.parse(line));
    return;
  }
  try {
    const state = JSON.parse(line);
    plugin = require(state.pluginPath).create(state, args, send);
    send({success: true, message: plugin.readyMessage});
  }
  catch (e) {
    send({success: false, error: String(e && e.message || e), stack: e && e.stack});
  }
});
input.on('close', () => {
  if (plugin != null) plugin.close();
  process.exit(0);
});

console.log(sessionId + ' ready');
