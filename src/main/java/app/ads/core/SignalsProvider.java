/*
 * Factory that builds a signal-generation task on each get. A task factory, signal source and
 * request config come from the three providers. The task is tagged with the config's request id,
 * takes the signal source as input and gets a timeout in seconds.
 */
package app.ads.core;

import java.util.concurrent.TimeUnit;

public final class SignalsProvider implements Factory {

    public final InstanceProvider clientProvider;
    public final InstanceProvider signalSourceProvider;
    public final InstanceProvider keysetProvider;

    public SignalsProvider(InstanceProvider clientProvider, InstanceProvider signalSourceProvider, InstanceProvider keysetProvider) {
        this.clientProvider = clientProvider;
        this.signalSourceProvider = signalSourceProvider;
        this.keysetProvider = keysetProvider;
    }

    @Override
    public final Object get() {
        TaskFactory taskFactory = (SignalsTaskFactory) clientProvider.get();
        SignalSource signalSource = ((SignalSourceFactory) signalSourceProvider).get();
        RequestConfig requestConfig = ((RequestConfigFactory) keysetProvider).get();
        TaskBuilder builder = taskFactory.newTask(TaskType.GENERATE_SIGNALS, requestConfig.getRequestId()).withInput(signalSource);
        Flag timeoutFlag = Flags.SIGNALS_TIMEOUT_SECONDS;
        // The flag value is unboxed from Integer, so a value of 30 gives a 30-second timeout.
        return builder.withTimeout(((Integer) SettingsProvider.instance().get(timeoutFlag)).intValue(), TimeUnit.SECONDS).build();
    }
}
