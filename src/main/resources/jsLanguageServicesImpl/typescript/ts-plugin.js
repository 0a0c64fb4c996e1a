// The TypeScript service plugin of js-language-service.js: starts tsserver from the state's server folder (the
// typescript package's lib folder, or the package's name under Yarn PnP) with the plugin options the entry script was
// given and the user's service options (unless they are the old manual compiler options), passes each request on as a
// tsserver request and sends back tsserver's answers and events, whose Content-Length framing it takes off.
'use strict';
const childProcess = require('child_process');
const fs = require('fs');
const path = require('path');

const PASSED_OPTIONS = ['--pluginProbeLocations', '--globalPlugins'];

function findTsServer(serverFolder) {
  const inFolder = path.join(serverFolder, 'tsserver.js');
  if (fs.existsSync(inFolder)) return inFolder;
  return require.resolve(serverFolder + '/lib/tsserver.js', {paths: [process.cwd()]});
}

exports.create = function (state, args, send) {
  const tsserver = findTsServer(state.serverFolderPath);
  const options = [];
  for (let i = 0; i < args.length - 1; i++) {
    if (PASSED_OPTIONS.includes(args[i])) options.push(args[i], args[++i]);
  }
  if (state.isUseSingleInferredProject) options.push('--useSingleInferredProject');
  if (state.commandLineArguments && !state.hasManualParams) options.push(...state.commandLineArguments);
  const server = childProcess.spawn(process.execPath, [tsserver, ...options], {stdio: ['pipe', 'pipe', 'inherit']});

  let buffer = Buffer.alloc(0);
  server.stdout.on('data', chunk => {
    buffer = Buffer.concat([buffer, chunk]);
    while (true) {
      const headerEnd = buffer.indexOf('\r\n\r\n');
      if (headerEnd < 0) return;
      const length = Number(/Content-Length: *(\d+)/i.exec(buffer.subarray(0, headerEnd).toString())[1]);
      if (buffer.length < headerEnd + 4 + length) return;
      const body = buffer.subarray(headerEnd + 4, headerEnd + 4 + length).toString();
      buffer = buffer.subarray(headerEnd + 4 + length);
      send(JSON.parse(body));
    }
  });
  server.on('exit', code => process.exit(code == null ? 1 : code));

  const packageJson = path.join(path.dirname(tsserver), '..', 'package.json');
  return {
    readyMessage: {version: JSON.parse(fs.readFileSync(packageJson, 'utf8')).version},
    onMessage(request) {
      server.stdin.write(JSON.stringify({seq: request.seq, type: 'request', command: request.command, arguments: request.arguments}) + '\n');
    },
    close() {
      server.kill();
    }
  };
};
