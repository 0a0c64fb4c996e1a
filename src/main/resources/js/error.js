// Replaces the preview's container with the IDE's error page when a preview resource answers with an IDE error.
(function () {
  var originalFetch = window.fetch;
  function showIdeError(errorHtml) {
    var container = document.getElementById("{CONTAINER_NAME}");
    if (container) container.innerHTML = errorHtml;
  }
  window.fetch = function (input, init) {
    return originalFetch(input, init).then(function (response) {
      if (response.headers.get("Show-Ide-Error") === "true") {
        response.clone().text().then(showIdeError);
      }
      return response;
    });
  };
  window.addEventListener("error", function () {
    originalFetch("{ERROR_HTML_PAGE_URL}").then(function (response) { return response.text(); }).then(showIdeError);
  });
})();
