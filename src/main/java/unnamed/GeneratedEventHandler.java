package unnamed;

import androidx.lifecycle.Lifecycle;

/**
 * Called with the source, the event, hasCallMethods and a logger for each lifecycle event.
 */
public interface GeneratedEventHandler {

    void onStateEvent(LifecycleSource lifecycleOwner, Lifecycle.Event event,
                      boolean hasCallMethods, CallsLogger logger);
}
