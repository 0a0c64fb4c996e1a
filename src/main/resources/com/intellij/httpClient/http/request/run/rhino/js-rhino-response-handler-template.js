function jsHandler() {
//<CUSTOM_SCRIPT_PLACEHOLDER>

  return client;
}
