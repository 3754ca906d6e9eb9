package app.ads.core;

import android.content.Context;
import android.os.Binder;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/** Loads ad data for given {@link RequestParams}. */
public final class AdRequestProcessor {

    public final TaskExecutor executor;
    public final ContentLoader contentLoader;
    public final ValueProvider signalsProvider;
    public final CallbackHub configurator;
    public final Context context;
    public final Scheduler scheduler;

    /** Creates an instance. */
    public AdRequestProcessor(
            TaskExecutor executor,
            ContentLoader contentLoader,
            ValueProvider signalsProvider,
            CallbackHub configurator,
            Context context,
            Scheduler scheduler) {
        this.executor = executor;
        this.contentLoader = contentLoader;
        this.signalsProvider = signalsProvider;
        this.configurator = configurator;
        this.context = context;
        this.scheduler = scheduler;
    }

    /** Returns a {@link PendingTask} for the request. */
    public final PendingTask handleRequest(RequestParams request) {
        // The wrapped request acts as the response handler on this path.
        RequestWrapper request2 = new RequestWrapper(request);
        ContentLoader loader = this.contentLoader;
        // Binder.getCallingUid() is read here, on the binder thread, so the fallback lambda passes
        // the real caller's uid even when it runs on the executor.
        int callingUid = Binder.getCallingUid();
        return processRequest(
                request,
                input -> loader.load(input),
                signalRequest ->
                        ((SignalService) this.signalsProvider.get())
                                .generateSignals(signalRequest, callingUid),
                request2);
    }

    /**
     * Runs the "AFMA_getAdDictionary" step on the given JSON input.
     */
    public final PendingTask getAdDictionary(JSONObject input) {
        // Registers the dictionary step on every call, then chains the input through it on
        // executor.
        final Dependency paddingModule = AdServices
                .getInstance()
                .create(
                        context,
                        scheduler,
                        configurator)
                .register("AFMA_getAdDictionary",
                        ServiceOptions.DEFAULT,
                        DictionaryBuilder::new
                       );
        return FutureUtil.chain(FutureWrapper.wrap(FutureUtil.immediate(input)), paddingModule, executor);
    }

    /**
     * Returns a {@link PendingTask} for the request body of the given request.
     */
    public final PendingTask handleSignalRequest(RequestParams request) {
        PassThroughHandler responseParser = PassThroughHandler.INSTANCE;

        return processRequest(
                request,
                input -> contentLoader.loadRequest(input.adRequestBody),
                signalRequest ->
                ((SignalService) this.signalsProvider.get())
                .generateSignalsForBody(signalRequest.adRequestBody),
                responseParser);
    }

    /**
     * Runs the request and parses the response; on a {@link RequestError} it falls back to
     * createSignalRequest.
     */
    public final PendingTask processRequest(
            RequestParams requestParams,
            RequestFunction requestFunction,
            RequestFunction createSignalRequest,
            ResponseHandler responseParser) {
        String adUnitId = requestParams.adUnitId;

        // Runs before the blank-id check, so even a rejected request initializes services.
        AdServices.ensureInitialized();

        PendingTask requestFuture;

        // A blank ad unit id skips requestFunction and fails with RequestError(1), which the
        // handler below turns into the signal fallback.
        if (Strings.isBlank(adUnitId)) {
            requestFuture = FutureUtil.immediateFailed(new RequestError(1));
        } else {
            // An ExecutionException from the primary request passes through ExecutionFailureMapper
            // before the RequestError handler below sees it.
            requestFuture =
                    FutureUtil.catching(
                            requestFunction.apply(requestParams),
                            ExecutionException.class,
                            ExecutionFailureMapper.INSTANCE,
                            this.executor);
        }

        // The fallback runs only for RequestError, and its own failures are not caught again.
        // responseParser parses the result of both paths.
        return FutureUtil.catching(
                FutureUtil.chain(FutureWrapper.wrap(requestFuture), responseParser, this.executor),
                RequestError.class,
                error -> {
                    // Fall back to the signal request.
                    return FutureUtil.chain(
                            createSignalRequest.apply(requestParams), responseParser, this.executor);
                },
                this.executor);
    }

}
