/*
 * Returns fixed provider lists for two coroutine service types instead of discovering them: one
 * Android exception pre-handler and one Android main-dispatcher factory. Each method builds a new
 * provider on every call and returns an iterator over it. Any failure while constructing a
 * provider is rethrown as a ServiceConfigurationError, with the original kept as its cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class CoroutineServiceLoader {
    public static Iterator exceptionHandlers() {
        try {
            CoroutineExceptionHandler[] providers = {
                    new AndroidExceptionPreHandler(),
            };
            // Arrays.asList yields a fixed-size list, so calling remove() on this iterator throws
            // UnsupportedOperationException.
            return Arrays.asList(providers).iterator();
        } catch (Throwable e) {
            // getMessage() may be null, so the error message can be null too.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator dispatcherFactories() {
        try {
            MainDispatcherFactory[] providers = {
                    new AndroidDispatcherFactory(),
            };
            return Arrays.asList(providers).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
