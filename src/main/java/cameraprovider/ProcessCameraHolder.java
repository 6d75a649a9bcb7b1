/*
 * Holds the process-wide camera state as public mutable fields: the runtime and context, futures
 * for pending init and shutdown, two caches keyed by camera id, and the list of bound objects. The
 * shutdown exercised in ShutdownTest empties bound and both caches, nulls runtime, context and
 * pendingInit, and sets pendingShutdown to the runtime's shutdown future.
 */
package cameraprovider;

import android.content.Context;
import camerax.CameraRuntime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** The process's camera provider. Java, as its runtime may be null yet is read without a null check. */
public final class ProcessCameraHolder {
    public final Object lock = new Object();
    public CameraRuntime runtime;
    public Context context;
    public CompletableFuture<Object> pendingInit;
    public CompletableFuture<Object> pendingShutdown;
    public final Map<Object, Object> cameraCache = new HashMap<>();
    public final Map<Object, Object> configCache = new HashMap<>();
    /** What is bound to this provider. */
    public final List<Object> bound = new ArrayList<>();

    /**
     * Sets runtime and context together without taking lock; passing null for either clears it.
     */
    public void update(CameraRuntime runtime, Context context) {
        this.runtime = runtime;
        this.context = context;
    }
}
