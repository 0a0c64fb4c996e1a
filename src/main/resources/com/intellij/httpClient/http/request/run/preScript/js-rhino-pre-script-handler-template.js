function jsHandler() {
//<CUSTOM_SCRIPT_PLACEHOLDER>

  return { request: request, client: client };
}
