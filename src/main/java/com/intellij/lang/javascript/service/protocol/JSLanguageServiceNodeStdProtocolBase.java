/*
 * Starts a Node.js language-service script and speaks a line-based protocol with it over stdin and
 * stdout. connect() builds and launches the process, and awaitReadyNotification() then runs two
 * handshakes: it waits for a session-prefixed "ready" line, then sends the serialized initial
 * state and waits for a JSON reply with a success flag. After that, every braced stdout line is
 * parsed as an answer and routed by its sequence number to the consumer that sendCommand()
 * registered. The session id, the Gson instance, the process input stream and the callback map are
 * shared between the sending side and the output-listener side.
 */
package com.intellij.lang.javascript.service.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.execution.ProcessWithCmdLine;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSLanguageServiceNodeStdProtocolBase implements JSLanguageServiceProtocol {
  /**
   * Handshake words sent by the script; they are compared only after toSystemCommand prefixes them
   * with the session id.
   */
  protected static final String ANSWER_READY = "ready";
  protected static final String ANSWER_ERROR = "error";
  /**
   * Every outgoing message is one line, so requests and the initial state are each terminated with
   * this newline.
   */
  private static final byte[] NEW_LINE = "\n".getBytes(StandardCharsets.UTF_8);

  /**
   * Keeps the blocking policy and line splitting of BLOCKING but withholds incomplete lines, so
   * each text event is a whole line; processText relies on this because it needs both the opening
   * and closing brace of a message in one event.
   */
  public static final BaseOutputReader.Options PROCESS_READER_OPTIONS = new BaseOutputReader.Options() {
    @Override
    public BaseDataReader.SleepingPolicy policy() {
      return BaseOutputReader.Options.BLOCKING.policy();
    }

    @Override
    public boolean splitToLines() {
      return BaseOutputReader.Options.BLOCKING.splitToLines();
    }

    @Override
    public boolean sendIncompleteLines() {
      return false;
    }
  };

  @Nullable protected final String myServiceName;
  @NotNull protected final Project myProject;
  /**
   * Volatile because it is written from output-listener callbacks and from getInterpreterOrFail,
   * and read by getInitializeError on other threads.
   */
  @Nullable private volatile @Nls String myInitializeError;

  /**
   * Taken from the clock at construction; it is passed to the script as -id=, prefixes the
   * handshake lines and is embedded in every request.
   */
  protected final long mySessionId;
  @NotNull private final Consumer<JsonObject> myInitialStateConsumer;

  /**
   * Counter behind getUniqueCommandId; it starts at 0.
   */
  private final AtomicInteger mySeq = new AtomicInteger();
  /**
   * Set at the start of awaitReadyNotification; until then writeln writes nothing.
   */
  @Nullable private OutputStream myProcessInput;
  /**
   * Maps a command's sequence number to the consumer waiting for its answer; entries leave when an
   * answer arrives, on cancelCommand, or on dispose.
   */
  protected final ConcurrentMap<Integer, JSLanguageServiceAnswerConsumer> myCallbacks = new ConcurrentHashMap<>();
  /**
   * Replaced in createTargetRun with a Gson built for the target run, so serialization uses
   * whatever that run configures.
   */
  @NotNull private Gson myGson = JSLanguageServiceQueue.GSON;
  /**
   * When set, getFilePath delegates path mapping to it instead of using local paths.
   */
  @Nullable protected volatile JSLanguageServiceRemoteHelper myRemoteHelper;

  /**
   * Adapts the platform Consumer to java.util.function.Consumer and leaves the service name null,
   * which skips the debug-name parameter and the debug-option lookup.
   */
  public JSLanguageServiceNodeStdProtocolBase(@NotNull Project project, @NotNull com.intellij.util.Consumer<?> readyConsumer) {
    this(null, project, ((com.intellij.util.Consumer<Object>)readyConsumer)::consume);
  }

  public JSLanguageServiceNodeStdProtocolBase(@Nullable String serviceName, @NotNull Project project, @NotNull Consumer<?> readyConsumer) {
    mySessionId = System.currentTimeMillis();
    myServiceName = serviceName;
    myProject = project;
    // Unchecked cast: the consumer is later given the JsonObject of a successful initialization
    // answer.
    myInitialStateConsumer = (Consumer)readyConsumer;
  }

  @Override
  public final @Nullable String getInitializeError() {
    return myInitializeError;
  }

  /**
   * Called for each output event while waiting; an implementation reports success by setting
   * result to true and counting down the latch, and failure by counting down without setting
   * result.
   */
  protected interface ReadyChecker {
    void check(@NotNull ProcessEvent event, @NotNull Key outputType, @NotNull Ref<Boolean> result, @NotNull CountDownLatch countDownLatch);
  }

  /**
   * Runs the action and blocks until the checker or process termination opens the latch, or 100
   * seconds pass unless timeouts are disabled. Returns the checker's verdict, so a timeout or an
   * early exit yields false. The listener is attached before the action runs so no early output is
   * missed, and removed afterwards so later output is not checked.
   */
  protected boolean waitingReadyNotification(@NotNull ProcessHandler handler,
                                             @NotNull ThrowableRunnable<Exception> runnable,
                                             @NotNull ReadyChecker readyChecker)
    throws Exception {
    CountDownLatch countDownLatch = new CountDownLatch(1);
    Ref<Boolean> result = Ref.create(false);

    ProcessAdapter listener = new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        readyChecker.check(event, outputType, result, countDownLatch);
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        countDownLatch.countDown();
      }
    };
    handler.addProcessListener(listener);

    runnable.run();

    JSLanguageServiceQueue.LOGGER.debug("Start waiting for ready start");
    if (JSLanguageServiceUtil.TIMEOUT_DISABLED) {
      countDownLatch.await();
    }
    else {
      countDownLatch.await(100L, TimeUnit.SECONDS);
    }
    JSLanguageServiceQueue.LOGGER.debug("End waiting for process starting. Result " + result.get());

    handler.removeProcessListener(listener);

    return result.get();
  }

  /**
   * Fails through getInterpreterOrFail when no interpreter is configured, then swaps in a
   * target-specific Gson before the command line is filled in by prepareTargetRun.
   */
  private @NotNull NodeTargetRun createTargetRun() throws ExecutionException {
    NodeJsInterpreter interpreter = getInterpreterOrFail();

    NodeTargetRun targetRun = new NodeTargetRun(interpreter,
                                                myProject,
                                                null,
                                                NodeTargetRunOptions.of(false,
                                                                        null,
                                                                        it -> it.setProcessReaderOptions(PROCESS_READER_OPTIONS)));

    myGson = JSLanguageServiceUtil.createGson(targetRun);

    prepareTargetRun(targetRun);

    return targetRun;
  }

  /**
   * Node options are added before the script path so Node reads them rather than the script. A
   * missing entry-point file throws before any process starts.
   */
  protected void prepareTargetRun(@NotNull NodeTargetRun targetRun) {
    TargetedCommandLineBuilder commandLineBuilder = targetRun.getCommandLineBuilder();

    addNodeProcessAdditionalArguments(targetRun);

    File pluginStarterPath = new File(getEntryPointFolder(), getEntryPointFile());

    if (!pluginStarterPath.exists()) {
      throw new RuntimeException("Cannot find resource start point: " + pluginStarterPath.getAbsolutePath());
    }

    commandLineBuilder.setWorkingDirectory(targetRun.path(getWorkingDirectory()));
    commandLineBuilder.addParameter(targetRun.path(pluginStarterPath.getAbsolutePath()));
    commandLineBuilder.addParameter(getSessionIdParam());
    if (myServiceName != null) {
      commandLineBuilder.addParameter("-debug-name=" + myServiceName);
    }
  }

  /**
   * The parameter is ignored; the options are built from this protocol's own project.
   */
  protected @NotNull NodeCommandLineConfigurator.Options getNodeCommandLineConfiguratorOptions(@NotNull Project project) {
    return NodeCommandLineConfigurator.emptyOptions(myProject);
  }

  protected String getWorkingDirectory() {
    return myProject.getBasePath();
  }

  protected @Nullable NodeJsInterpreter getInterpreter() {
    return NodeJsInterpreterManager.getInstance(myProject).getInterpreter();
  }

  /**
   * Records a user-facing error before throwing, so getInitializeError can explain why the service
   * did not start.
   */
  protected final @NotNull NodeJsInterpreter getInterpreterOrFail() {
    NodeJsInterpreter interpreter = getInterpreter();
    if (interpreter == null) {
      myInitializeError = JavaScriptBundle.message("javascript.service.node.error");
      throw new RuntimeException(myInitializeError);
    }
    else {
      return interpreter;
    }
  }

  /**
   * Debug options come from a system property keyed by service name; for service "myService" the
   * property is "idea.javascript.language.service.debug.options.myService". Nothing is added when
   * the name is null.
   */
  protected void addNodeProcessAdditionalArguments(@NotNull JSCommandLineBuilder commandLine) {
    if (myServiceName != null) {
      String debugOptions = System.getProperty("idea.javascript.language.service.debug.options." + myServiceName);
      JSLanguageServiceUtil.addNodeProcessArguments(commandLine, myServiceName, debugOptions);
    }
  }

  /**
   * Same lookup as the overload above, applied to the target run's command-line builder.
   */
  protected void addNodeProcessAdditionalArguments(@NotNull NodeTargetRun commandLine) {
    if (myServiceName != null) {
      String debugOptions = System.getProperty("idea.javascript.language.service.debug.options." + myServiceName);
      JSLanguageServiceUtil.addNodeProcessArguments(commandLine.getCommandLineBuilder(), myServiceName, debugOptions);
    }
  }

  public static @NotNull String getEntryPointFile() {
    return "js-language-service.js";
  }

  protected final String getSessionIdParam() {
    return "-id=" + mySessionId;
  }

  protected File getEntryPointFolder() {
    return JSLanguageServiceUtil.getPluginStarterDirectory();
  }

  /**
   * Accepts a token returned by sendCommand or a collection of them; removing the consumer means a
   * late answer is logged as having no callback instead of being delivered.
   */
  @Override
  public void cancelCommand(@Nullable Object cancellationToken) {
    if (cancellationToken == null) return;
    if (cancellationToken instanceof Collection) {
      ((Collection<?>)cancellationToken).forEach(el -> myCallbacks.remove(el));
    }
    else myCallbacks.remove(cancellationToken);
  }

  /**
   * For session id 1700000000000 and command "ready" the result is "1700000000000 ready".
   */
  protected final @NotNull String toSystemCommand(String command) {
    return mySessionId + " " + command;
  }

  /**
   * The process is started but notification is not; awaitReadyNotification calls startNotify
   * inside its first wait, after the ready listener is attached.
   */
  @Override
  public @NotNull ProcessHandler connect() throws Exception {
    NodeTargetRun targetRun = createTargetRun();
    ProcessWithCmdLine withCmdLine = targetRun.startProcessEx();
    ProcessHandler processHandler = withCmdLine.getProcessHandler();

    if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
      JSLanguageServiceQueue.LOGGER.debug("Command line: " + withCmdLine.getCommandLinePresentation());
    }
    JSLanguageServiceQueue.LOGGER.debug("Language service was started. Start initialization of the plugin");
    return processHandler;
  }

  /**
   * Returns true once both handshakes succeed. On a false result the process is destroyed and
   * false is returned; on an exception it is destroyed and the exception is rethrown. Only after
   * success is the permanent answer listener attached.
   */
  @Override
  public boolean awaitReadyNotification(@NotNull ProcessHandler process) throws Exception {
    // Must be set before sendInitialState runs, since writeln ignores writes while this is null.
    myProcessInput = process.getProcessInput();

    try {
      if (!waitingReadyNotification(process, process::startNotify,
                                    (event, outputType, result, countDownLatch) -> checkReadyCommand(event, outputType, result,
                                                                                                     countDownLatch))) {
        process.destroyProcess();
        return false;
      }
      // The second wait sends the initial state and expects one JSON object on stdout; a reply that
      // cannot be read as such an object records an error in the checker and opens the latch.
      if (!waitingReadyNotification(process, this::sendInitialState, (event, outputType, result, countDownLatch) -> {
        if (outputType == ProcessOutputTypes.STDOUT && !StringUtil.isEmpty(event.getText())) {
          String text = StringUtil.trim(event.getText());
          if (text.startsWith("{") && text.endsWith("}")) {
            try {
              JsonElement answer = JsonParser.parseString(text);
              JsonObject answerAsJsonObject = answer.getAsJsonObject();

              JsonPrimitive success = answerAsJsonObject.getAsJsonPrimitive("success");
              JsonPrimitive error = answerAsJsonObject.getAsJsonPrimitive("error");
              // A missing "success" field throws here, and the catch below reports the reply as
              // unparseable.
              if (success.getAsBoolean()) {
                result.set(true);
                countDownLatch.countDown();
                // The latch opens before the consumer runs, so the waiting thread may resume while
                // the consumer is still handling the state on the output thread.
                myInitialStateConsumer.accept(answerAsJsonObject);
              } else {
                @NlsSafe String errorText = StringUtil.notNullize(error.getAsString());

                JsonPrimitive stack = answerAsJsonObject.getAsJsonPrimitive("stack");
                // The stored error is the error text, a newline, then the stack when present, so
                // an absent stack leaves a trailing newline.
                errorText += "\n" + (stack == null ? "" : stack.getAsString());
                JSLanguageServiceQueue.LOGGER.debug(getClass().getName() + " Error initializing " + errorText);
                myInitializeError = errorText;
                countDownLatch.countDown();
              }
            }
            catch (Exception e) {
              JSLanguageServiceQueue.LOGGER.debug(getClass().getName() + " Error initializing " + e.getMessage() + "\nCannot parse " + text);
              myInitializeError = JavaScriptBundle.message("cannot.parse.service.initialization.answer.0", text);
              countDownLatch.countDown();
            }
          }
          else {
            // A stdout line that is not a JSON object is logged and the wait goes on.
            JSLanguageServiceQueue.LOGGER.warn(getClass().getName() + " Expected json answer: " + event.getText());
          }
        }
      })) {
        process.destroyProcess();
        return false;
      }
    }
    catch (Exception e) {
      process.destroyProcess();
      throw e;
    }
    // Stays registered for the rest of the process's life and feeds each trimmed stdout line to
    // processText.
    process.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) {
          String text = event.getText();
          if (!StringUtil.isEmpty(text)) {
            text = StringUtil.trim(text);
            processText(text);
          }
        }
      }
    });

    return true;
  }

  /**
   * Lines that are not brace-delimited are dropped silently; a line that fails to parse is logged
   * with a truncated copy and not passed on.
   */
  private void processText(String text) {
    if (text.startsWith("{") && text.endsWith("}")) {
      JSLanguageServiceAnswer answer = null;

      try {
        answer = new JSLanguageServiceAnswer(text);
      }
      catch (Exception e) {
        JSLanguageServiceQueue.LOGGER.error("Cannot parse answer for protocol: " + getClass().getName() + ", text:\n " + truncateText(text), e);
      }

      if (answer == null) {
        return;
      }

      processAnswer(answer, text);
    }
  }

  /**
   * Removing the consumer rather than reading it means each sequence number is answered at most
   * once; a second answer with the same number is logged as having no callback.
   */
  protected void processAnswer(@NotNull JSLanguageServiceAnswer answer, @NotNull String text) {
    Integer seq = answer.getSeq();
    if (seq != null) {
      JSLanguageServiceAnswerConsumer consumer = myCallbacks.remove(seq);
      if (consumer != null) {
        if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
          JSLanguageServiceQueue.LOGGER.debug(getClass().getSimpleName() + " Pass request " + seq + " to consumer");
        }
        consumer.consume(answer);
      }
      else if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
        JSLanguageServiceQueue.LOGGER.debug(getClass().getSimpleName() + " No callback for seq: " + text);
      }
    }
    else if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
      JSLanguageServiceQueue.LOGGER.debug(getClass().getSimpleName() + " No sequence number, skip request: " + text);
    }
  }

  /**
   * Builds the state inside a read action unless a subclass opts out, serializes it with the
   * target-run Gson and writes it as one line.
   */
  private void sendInitialState() throws Exception {
    JSLanguageServiceInitialState initialState =
      needReadActionToCreateState() ?
      ReadAction.compute(this::createState) :
      createState();
    String state = myGson.toJson(initialState);
    JSLanguageServiceQueue.LOGGER.debug(getClass().getName() + " Send state to service: " + state);
    writeln(state);
  }

  /**
   * @return true if {@code createState} has to be called inside a read action. It is true by default.
   */
  protected boolean needReadActionToCreateState() {
    return true;
  }

  /**
   * Supplies the object sent as the first message after the ready handshake.
   */
  protected abstract JSLanguageServiceInitialState createState();

  /**
   * Called once the service's process has ended: the consumers of unanswered commands are dropped.
   */
  public void dispose() {
    myCallbacks.clear();
  }

  /**
   * The consumer is registered before the request is written, so an answer arriving immediately
   * still finds it. The returned Integer is the token cancelCommand accepts. Without a consumer
   * the command is fire-and-forget and any answer is only logged.
   */
  @Override
  public @NotNull Object sendCommand(@NotNull JSLanguageServiceCommand command,
                                     @NotNull JSLanguageServiceObject data,
                                     @Nullable JSLanguageServiceAnswerConsumer resultConsumer)
    throws Exception {
    int value = getUniqueCommandId();

    if (resultConsumer != null) {
      myCallbacks.put(value, resultConsumer);
    }
    String request = getWritableString(command, data, value);
    writeln(request);

    return value;
  }

  /**
   * The request carries the session id and this sequence number, which the answer must echo for
   * processAnswer to route it.
   */
  protected @NotNull String getWritableString(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceObject data, int value) {
    JSLanguageServiceRequest toSend = new JSLanguageServiceRequest(command, data, mySessionId, value);
    String request = myGson.toJson(toSend);

    if (JSLanguageServiceQueue.LOGGER.isTraceEnabled()) {
      String toPrint = truncateText(request);

      JSLanguageServiceQueue.LOGGER.trace(getClass().getSimpleName() + " Request: " + toPrint);
    }
    if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
      JSLanguageServiceQueue.LOGGER.debug(getClass().getSimpleName() + " Request command: " + command.getCommand());
    }

    return request;
  }

  /**
   * With the registry flag on (default true), text longer than 1000 characters is cut to its first
   * 200 characters plus a marker: a 1500-character request logs 200 characters, while one of
   * exactly 1000 is left whole.
   */
  static private @NotNull String truncateText(String request) {
    String toPrint = request;

    if (Registry.is("JavaScript.Language.Service.truncate.traced.messages", true) && request.length() > 1000) {
      toPrint = request.substring(0, 200) + "\n ................................(truncated)";
    }
    return toPrint;
  }

  /**
   * Yields 0, 1, 2 and so on; the atomic counter gives concurrent senders distinct ids.
   */
  protected int getUniqueCommandId() {
    return mySeq.getAndIncrement();
  }

  /**
   * Compares the trimmed stdout line exactly with "<id> ready". For an error line the text after
   * the "<id> error" prefix becomes the initialize error, so with id 42 the line "42 error boom"
   * stores " boom" with its leading space.
   */
  protected final void checkReadyCommand(ProcessEvent event,
                                         Key outputType,
                                         Ref<? super Boolean> result,
                                         CountDownLatch countDownLatch) {
    if (outputType == ProcessOutputTypes.STDOUT && !StringUtil.isEmpty(event.getText())) {
        JSLanguageServiceQueue.LOGGER.debug("Starting language service output: " + event.getText());

      String text = event.getText().trim();
      String answer = toSystemCommand(ANSWER_READY);
      if (answer.equals(text)) {
        result.set(true);
        countDownLatch.countDown();
      }

      String prefix = toSystemCommand(ANSWER_ERROR);
      if (text.startsWith(prefix)) {
          JSLanguageServiceQueue.LOGGER.debug("Error initialization " + text.substring(prefix.length()));

        myInitializeError = text.substring(prefix.length());
        countDownLatch.countDown();
      }
    }
    else if (outputType == ProcessOutputTypes.STDERR) {
      JSLanguageServiceQueue.LOGGER.debug("Starting language service output error: " + event.getText());
    }
  }

  /**
   * Encodes as UTF-8, appends the newline and flushes so the script receives each message at once
   * instead of when a buffer fills.
   */
  protected void writeln(@NotNull String data) throws IOException {
    if (myProcessInput != null) {
      myProcessInput.write(data.getBytes(StandardCharsets.UTF_8));
      myProcessInput.write(NEW_LINE);
      myProcessInput.flush();
    }
  }

  public @NotNull Gson getGson() {
    return myGson;
  }

  /**
   * Without a remote helper, the canonical path is returned with system-dependent separators, or
   * null when the file has no canonical path.
   */
  protected @Nullable String getFilePath(@NotNull VirtualFile file) {
    if (myRemoteHelper != null) {
      return myRemoteHelper.getFilePath(file);
    }
    else {
      String path = file.getCanonicalPath();
      return path != null ? FileUtil.toSystemDependentName(path) : null;
    }
  }

  /**
   * Without a remote helper the path is returned unchanged.
   */
  protected @NotNull String getFilePath(@NotNull String path) {
    return myRemoteHelper != null ? myRemoteHelper.getFilePath(path) : path;
  }
}
