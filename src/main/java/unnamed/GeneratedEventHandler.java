package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Called with the source, the event, hasCallMethods and a logger for each lifecycle event.
 */
public interface GeneratedEventHandler {

    void onStateEvent(LifecycleOwner lifecycleOwner, Lifecycle.Event event,
                      boolean hasCallMethods, MethodCallsLogger logger);
}
