/*
 * Picks its behaviour from the integer kind set by its constructors and keeps the object each kind
 * works on in target, which every member casts to the type it needs. The members post a
 * gzip-compressed JSON body over HTTP and map the outcome to a TransportResponse. Others read a
 * StreamConfigurationMap, move an atomic lifecycle state from PENDING through CREATING to CREATED,
 * merge states into a MutableState with a compare-and-set loop, send a one-way binder transaction,
 * and shut down a ProcessCameraHolder on failure. A member works only when target holds the type
 * it casts to, so calling one meant for another kind fails at the cast. The companion object turns
 * network capabilities into transport labels and installs a delegate provider once.
 */
package app.core

import android.hardware.camera2.params.StreamConfigurationMap
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.util.Log
import android.util.Size

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk
import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk
import androidx.fragment.app.UncheckedInterruptedException
import androidx.lifecycle.UnbindTask

import atomic.AtomicRef

import callbacks.CallbackRegistry

import camera2.CallbackEntry
import camera2.GraphConfig
import camera2.LifecycleState
import camera2.StartContinuation

import cameracore.Config
import cameracore.ReadableConfig
import cameracore.TransportResponse

import cameraprovider.ProcessCameraHolder

import camerax.CameraRuntime
import camerax.InitState

import cct.CctBackend

import cctmodel.LogResponse

import checks.Equality

import collect.CollectorWrapper

import common.Errors
import common.ShutdownResolver
import common.Strings

import concurrent.Completer
import concurrent.Resolver

import continuation.BaseContinuation

import coroutines.ContinuationRef

import datastore.DataState
import datastore.FinalState
import datastore.FlowDelegate
import datastore.State
import datastore.States
import datastore.UninitializedState

import defaults.SharedDefault

import emoji.EditTextHelper

import emojiwidget.EditableFactory
import emojiwidget.EmojiTextWatcher

import encoding.EncoderException

import flow.FlowContext
import flow.MutableState
import flow.StateFlows

import function.Mapper

import future.PendingResult

import gmsapi.BinderCall

import gmsclient.ServiceClient

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import json.JsonEncoderConfig
import json.JsonWriterContext

import lambdas.SuspendBlock

import parcels.ParcelWriter

import providers.InstanceProvider

import quirks.CameraContext
import quirks.DeviceQuirks

import request.HttpRequest

import runtime.LazyValue
import runtime.UnitHolder

import session.SessionConfig

import store.ItemStore

import symbols.NullSymbols

import taskapi.TaskCompletion

import tasks.LatchedTask
import tasks.LazyInitTask

import telemetry.Payload

import threading.CameraThreadConfig

import transport.SendFunction

import util.Atomics
import util.CameraLog
import util.Checks
import util.FutureAdapter
import util.Results
import util.Threads
import util.TransportLog

import widget.AppEditText

/**
 * Multi-role holder. Each instance's [kind] selects which behaviour it provides
 * and what [target] holds.
 */
@Suppress(
    "UNCHECKED_CAST",
    "unused",
)
/**
 * Only onComplete and onFailure branch on kind; every other member trusts that target already has
 * the type it casts to, so the constructor chosen decides which members can be called.
 */
class DispatchHolder :
    AsyncTransform,
    ResultCallback,
    Resolver,
    SendFunction,
    BinderCall,
    ReadableConfig,
    FlowDelegate,
    InstanceProvider {

    /**
     * Fixed at construction. The dedicated constructors set 13, 14, 9, 19 and 22; the other values
     * come through the integer constructors.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable so that setDelegate can install a provider later, which it does only while this is
     * still null.
     */
    @JvmField
    var target: Any?

    /** Builds the default target for [kind]. */
    constructor(kind: Int) {
        this.kind = kind
        // Kinds 8 and 10, 11, 17 and 23 through 25 each get their own starting target; every other
        // kind falls through to the else branch and gets the close-on-graph-close quirk lookup.
        this.target = when (kind) {
            8 -> {
                // Reading the cached quirks initializes the quirk holder class.
                DeviceQuirks.cached
                // The cast is to a nullable type, so a null lookup result is stored as a null
                // target instead of failing.
                DeviceQuirks.all().get(SmallDisplaySizeQuirk::class.java) as SmallDisplaySizeQuirk?
            }
            // A counter that starts at zero.
            10 -> AtomicInteger(0)
            // Starts at UNINITIALIZED, which updateState always lets the first incoming state
            // replace.
            11 -> StateFlows.create(States.UNINITIALIZED)
            17 -> SharedDefault.INSTANCE
            // With a null target, get() throws IllegalStateException, and setDelegate accepts a
            // provider only in this state.
            23 -> null
            // Starts empty with room for 9 entries and grows through addContribution.
            24 -> ArrayList<Any>(9)
            25 -> ItemStore()
            else -> {
                DeviceQuirks.cached
                DeviceQuirks.all()
                    .get(CloseCameraDeviceOnCameraGraphCloseQuirk::class.java) as CloseCameraDeviceOnCameraGraphCloseQuirk?
            }
        }
    }

    // ── explicit kind and target ──
    constructor(kind: Int, target: Any?) {
        this.kind = kind
        // Nothing checks that the target fits the kind; the caller must pass an object of the type
        // that the kind's members cast to.
        this.target = target
    }

    // ── kind 13: config holder ──
    constructor(config: Config) {
        this.kind = 13
        this.target = config
    }

    // ── kind 14: AtomicBoolean flag ──
    constructor(value: Boolean) {
        this.kind = 14
        // The flag starts with the given value and is shared through target.
        this.target = AtomicBoolean(value)
    }

    // ── kind 9: camera context ──
    constructor(
        context: CameraContext,
        threadConfig: CameraThreadConfig,
        sessionConfig: SessionConfig,
    ) {
        this.kind = 9
        this.target = context
        LazyValue(LazyInitTask(8, this))
    }

    // ── kind 19: atomic lifecycle state ──
    constructor(graphConfig: GraphConfig) {
        this.kind = 19
        // Starts PENDING. Step 1 of resumeCoroutine moves it to CREATING, and markCreated then
        // moves it to CREATED; that order must hold.
        this.target = Atomics.atomic(LifecycleState.PENDING)
    }

    // ── kind 22: edit text helper ──
    constructor(editText: AppEditText) {
        this.kind = 22

        val helper = EditTextHelper()
        helper.editText = editText

        val watcher = EmojiTextWatcher(editText)
        // The helper keeps the watcher that was registered on the same edit text, so it can reach
        // that listener later.
        helper.textWatcher = watcher

        editText.addTextChangedListener(watcher)

        // Double-checked locking. The outer test skips the lock once the shared factory exists,
        // and the inner test stops a second thread that waited on LOCK from building another one.
        if (EditableFactory.instance == null) {
            synchronized(EditableFactory.LOCK) {
                if (EditableFactory.instance == null) {
                    val factory = EditableFactory()
                    try {
                        // Passing false loads the class without running its static initialisers. A
                        // lookup failure is swallowed, so watcherClass stays unset but the factory
                        // is still installed.
                        EditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher",
                            false,
                            EditableFactory::class.java.classLoader,
                        )
                    } catch (ignored: Throwable) { }
                    EditableFactory.instance = factory
                }
            }
        }

        // Every edit text wired through this constructor gets the same shared factory instance.
        editText.setEditableFactory(EditableFactory.instance)

        this.target = helper
    }

    // ── member implementations ──

    @Throws(IOException::class)
    fun sendRequest(request: HttpRequest): TransportResponse {
        // Needs a CctBackend target. The connect timeout is fixed at 30000 ms, and the read
        // timeout comes from the backend.
        val backend = target as CctBackend
        val url = request.url
        TransportLog.debug("CctTransportBackend", "Making request to: %s", url)
        val connection = url.openConnection() as HttpURLConnection
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(backend.readTimeout)
        connection.setDoOutput(true)
        // Redirects are not followed automatically, so a 3xx reply reaches the status mapping
        // below and comes back with its Location.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        // The headers promise a gzip body, which is why the JSON writer below wraps a
        // GZIPOutputStream.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey
        // The key header is sent only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Getting the output stream opens the connection, so an unreachable or unresolvable
            // host fails here and maps to the 500 response below.
            val outputStream = connection.getOutputStream()
            try {
                val encoder = GZIPOutputStream(outputStream)
                try {
                    val writer = BufferedWriter(OutputStreamWriter(encoder))
                    // jsonEncoder is itself a holder whose target must be a JsonEncoderConfig; its
                    // encoders and null handling set up the writer context.
                    val encoderConfig = backend.jsonEncoder.target as JsonEncoderConfig
                    val context = JsonWriterContext(
                        writer,
                        encoderConfig.objectEncoders,
                        encoderConfig.valueEncoders,
                        encoderConfig.fallbackEncoder,
                        encoderConfig.ignoreNullValues,
                    )
                    context.add(request.body)
                    // Finishing and flushing before the gzip stream closes pushes all buffered
                    // JSON into the encoder ahead of the gzip trailer; closing first would cut the
                    // body short.
                    context.finish()
                    context.writer.flush()
                } catch (e: Throwable) {
                    try {
                        encoder.close()
                    } catch (ignored: Throwable) { }
                    throw e
                }
                encoder.close()
            } catch (e: Throwable) {
                if (outputStream != null) {
                    try {
                        outputStream.close()
                    } catch (ignored: Throwable) { }
                }
                throw e
            }
            if (outputStream != null) {
                outputStream.close()
            }
        } catch (e: ConnectException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't open connection, returning with 500", e)
            return TransportResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e2: UnknownHostException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't open connection, returning with 500", e2)
            return TransportResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e3: EncoderException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't encode request, returning with 400", e3)
            return TransportResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        } catch (e4: IOException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't encode request, returning with 400", e4)
            return TransportResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        }
        // Reading the status lies outside the try, so an IOException here reaches the caller as
        // the Throws annotation declares.
        val responseCode = connection.getResponseCode()
        Log.i("TransportRuntime.".plus("CctTransportBackend"), Strings.concat(responseCode, "Status Code: "))
        Log.i(
            "TransportRuntime.".plus("CctTransportBackend"),
            "Content-Type: ".plus(connection.getHeaderField("Content-Type")),
        )
        Log.i(
            "TransportRuntime.".plus("CctTransportBackend"),
            "Content-Encoding: ".plus(connection.getHeaderField("Content-Encoding")),
        )
        // 301, 302 and 307 return the status with a URL built from the Location header and a zero
        // wait. Any status other than 200 or these comes back with no URL and zero wait.
        return when {
            responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                responseCode == 307 -> {
                val newUrl = connection.getHeaderField("Location")
                TransportResponse(responseCode, URL(newUrl), 0L)
            }
            responseCode == HttpURLConnection.HTTP_OK -> {
                val inputStream = connection.getInputStream()
                try {
                    // The body is unzipped only when the response itself declares gzip. For
                    // example, a 200 reply without that header is parsed as plain text, and the
                    // parsed waitMillis becomes the response's wait time.
                    val bodyStream = if (
                        "gzip" == connection.getHeaderField("Content-Encoding")
                    ) {
                        GZIPInputStream(inputStream)
                    } else {
                        inputStream
                    }
                    try {
                        TransportResponse(
                            responseCode,
                            null,
                            LogResponse.parse(BufferedReader(InputStreamReader(bodyStream))).waitMillis,
                        )
                    } finally {
                        bodyStream.close()
                    }
                } finally {
                    inputStream.close()
                }
            }
            else -> TransportResponse(responseCode, null, 0L)
        }
    }

    /**
     * A hand-written coroutine step. If the continuation passed in is already a StartContinuation
     * with the sign bit of label set, that frame is reused and the bit cleared. For example, label
     * 0x80000001 minus Int.MIN_VALUE leaves 1. Any other continuation gets a fresh frame that
     * wraps it.
     */
    fun resumeCoroutine(continuation: BaseContinuation): Any? {
        val frame: StartContinuation
        if (continuation is StartContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            frame = continuation
            frame.label = frame.label - Int.MIN_VALUE
        } else {
            frame = StartContinuation(this, continuation)
        }
        val result = frame.result
        return when (frame.label) {
            0 -> {
                Results.throwOnFailure(result)
                throw NullPointerException()
            }
            // Step 1 rethrows any failure result, then claims the lifecycle by moving it from
            // PENDING to CREATING. If another caller already moved it, the claim fails and an
            // exception is thrown.
            1 -> {
                Results.throwOnFailure(result)
                val acquired = (target as AtomicRef).compareAndSet(LifecycleState.PENDING, LifecycleState.CREATING)
                if (!acquired) {
                    throw NullPointerException()
                }
                UnitHolder.INSTANCE
            }
            else -> {
                // Any label other than 0 or 1 means the frame was resumed without a valid step.
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }

    fun getCurrentState(): State? {
        // Reads the flow's current value without changing it; a null value comes back as null.
        return (target as MutableState).getValue() as State?
    }

    /**
     * Copies the platform int array into a boxed Array. A null map gives null, and a
     * NullPointerException or IllegalArgumentException from the map is logged and also gives null.
     */
    fun getOutputFormats(): Array<Int>? {
        return try {
            ((target as StreamConfigurationMap?)?.getOutputFormats())?.let {
                Array(
                    it.size,
                ) { idx ->
                    it[idx]
                }
            }
        } catch (e: NullPointerException) {
            CameraLog.warn(
                "StreamConfigurationMapCompatBaseImpl",
                "Failed to get output formats from" + " StreamConfigurationMap",
                e,
            )
            null
        } catch (e2: IllegalArgumentException) {
            CameraLog.warn(
                "StreamConfigurationMapCompatBaseImpl",
                "Failed to get output formats from" + " StreamConfigurationMap",
                e2,
            )
            null
        }
    }

    fun getOutputMinFrameDuration(format: Int, size: Size): Long {
        // A null map reports 0 instead of a duration.
        return (target as StreamConfigurationMap?)?.getOutputMinFrameDuration(format, size) ?: 0L
    }

    fun getOutputSizes(format: Int): Array<Size>? {
        // A null map gives null, the same as a format with no sizes.
        return (target as StreamConfigurationMap?)?.getOutputSizes(format)
    }

    fun removeCallback(entry: CallbackEntry) {
        // Retained entries are never removed here. Others are removed while holding the lock on
        // the callbacks list, which is the monitor any other code touching that list must also
        // hold.
        if (!entry.retained) {
            val registry = target as CallbackRegistry
            synchronized(registry.callbacks) {
                registry.callbacks.remove(entry)
            }
        }
    }

    fun markCreated() {
        // Requires the state to be CREATING, which resumeCoroutine sets. getAndSet writes CREATED
        // before the previous value is compared, and a previous value other than CREATING throws.
        if (AtomicRef.valueUpdater.getAndSet(target as AtomicRef, LifecycleState.CREATED) != LifecycleState.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * Retries until its compare-and-set succeeds. An uninitialized current value always takes the
     * new state. A DataState is replaced only by a higher version, so current 3 with incoming 4 is
     * replaced, while incoming 3 is kept. A FinalState is never replaced, and any other state type
     * throws.
     */
    fun updateState(state: State) {
        val flow = target as MutableState
        do {
            var current = flow.getValue()
            val currentState = current as State?
            var next: Any? = currentState
            if (if (next is UninitializedState) false else !Equality.areEqual(next, States.UNINITIALIZED)) {
                if (next !is DataState) {
                    if (next !is FinalState) {
                        throw NoWhenBranchMatchedException()
                    }
                } else if (state.version > currentState!!.version) {
                    // Only a newer data state replaces the current one.
                    next = state
                }
            } else {
                next = state
            }
            // The flow stores nulls as NullSymbols.NULL, so both sides are mapped to that sentinel
            // before the compare-and-set can match what is stored.
            val nullSymbol = NullSymbols.NULL
            if (current == null) {
                current = nullSymbol
            }
            if (next == null) {
                next = nullSymbol
            }
        } while (!flow.compareAndSet(current, next))
    }

    /**
     * Only kind 1 reacts. If setting the value on the completer throws, that exception completes
     * it instead.
     */
    override fun onComplete(value: Any?) {
        when (kind) {
            1 -> {
                val completer = target as Completer
                try {
                    completer.set(value)
                } catch (exception: Throwable) {
                    completer.setException(exception)
                }
            }
            else -> { }
        }
    }

    /**
     * Writes the interface token and then the payload, and sends transaction code 1 one-way with
     * no reply parcel. The parcel is recycled even if transact throws, and the task gets its null
     * result only after transact returns.
     */
    override fun accept(client: Any?, task: Any?) {
        val proxy = (client as ServiceClient).service
        val completion = task as TaskCompletion
        val payload = target as Payload
        val data = Parcel.obtain()
        data.writeInterfaceToken(proxy.descriptor)
        ParcelWriter.writeParcelable(data, payload)
        try {
            proxy.remote.transact(1, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
        completion.setResult(null)
    }

    /**
     * The mapping runs at once on the calling thread and is wrapped in an already-finished future;
     * an exception from transform goes to the caller.
     */
    override fun apply(input: Any?): PendingResult {
        return ImmediateFutures.of((target as Mapper).transform(input))
    }

    /**
     * Forwards to the provider installed by setDelegate and throws IllegalStateException while
     * none is set.
     */
    override fun get(): Any? {
        val provider = target as InstanceProvider?
        if (provider == null) {
            throw IllegalStateException()
        }
        return provider.get()
    }

    /**
     * A completer may be attached only once; a second call fails checkState. The returned string
     * is a label that embeds this holder's toString.
     */
    override fun attachCompleter(completer: Completer): Any {
        val future = target as ListFuture
        Checks.checkState(
            "The result can only set once!",
            future.completer == null,
        )
        future.completer = completer
        return "ListFuture[".plus(this).plus("]")
    }

    /**
     * Meant for kind 13, whose constructor stores the Config.
     */
    override fun getCameraInfo(): Config {
        return target as Config
    }

    /**
     * Kind 1 passes the failure to its completer. Every other kind treats target as a
     * ProcessCameraHolder and shuts it down: unbind on the main thread, drop its listener entries,
     * stop the runtime, then reset the holder.
     */
    override fun onFailure(throwable: Throwable) {
        when (kind) {
            1 -> {
                (target as Completer).setException(throwable)
            }
            else -> {
                val provider = target as ProcessCameraHolder
                val shutdownTask = UnbindTask(21, provider)
                // Unbinding must run on the main thread. From any other thread it is posted there,
                // and a failed post fails checkState.
                if (Threads.isMainThread()) {
                    shutdownTask.run()
                } else {
                    val latch = CountDownLatch(1)
                    Checks.checkState(
                        "Unable to post to main thread",
                        Handler(Looper.getMainLooper()).post(LatchedTask(13, shutdownTask, latch)),
                    )
                    try {
                        // This thread blocks until the latch handed to the task reaches zero.
                        // After 30000 ms it throws, and an interrupt is rethrown unchecked.
                        if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw IllegalStateException(
                                "Timeout to wait main thread execution",
                            )
                        }
                    } catch (e: InterruptedException) {
                        throw UncheckedInterruptedException(e)
                    }
                }

                val runtime = provider.runtime
                val shutdown: PendingResult
                if (runtime != null) {
                    // Filters in place. Entries whose owner is not this provider are shifted down
                    // to writeIndex, and the leftover tail is removed from the end so no elements
                    // shift. For example, [A(p), B(q), C(p), D(q)] with provider p becomes [B, D],
                    // and an empty list is left untouched.
                    val entries = runtime.listenerRegistry.entries
                    // Drop the entries owned by this holder, keeping the others in order.
                    val lastIndex = entries.size - 1
                    var index = 0
                    if (lastIndex >= 0) {
                        var writeIndex = 0
                        while (true) {
                            val entry = entries.get(index)
                            if (!entry.owner.equals(provider)) {
                                if (writeIndex != index) {
                                    entries.set(writeIndex, entry)
                                }
                                writeIndex++
                            }
                            if (index == lastIndex) {
                                index = writeIndex
                                break
                            }
                            index++
                        }
                    }
                    if (index < entries.size) {
                        var removeIndex = entries.size - 1
                        if (index <= removeIndex) {
                            while (true) {
                                entries.removeAt(removeIndex)
                                if (removeIndex == index) {
                                    break
                                }
                                removeIndex--
                            }
                        }
                    }
                    // The runtime is read again, and its pending retry callbacks are removed under
                    // the runtime lock before the state changes, so a queued retry cannot run
                    // against a runtime that is shutting down.
                    val current = provider.runtime
                    shutdown = synchronized(current.lock) {
                        current.handler.removeCallbacksAndMessages(
                            "retry_token",
                        )
                        val state = current.state
                        // UNINITIALIZED goes straight to SHUTDOWN with an already-completed result.
                        // INITIALIZING is rejected, as the message says. INITIALIZING_ERROR and
                        // INITIALIZED release the worker and start a new shutdown future. Any other
                        // state reuses the shutdown future already stored.
                        if (state != InitState.UNINITIALIZED) {
                            if (state == InitState.INITIALIZING) {
                                throw IllegalStateException(
                                    "CameraX could not be shutdown when" +
                                        " it is initializing.",
                                )
                            }
                            if (state == InitState.INITIALIZING_ERROR || state == InitState.INITIALIZED) {
                                current.state = InitState.SHUTDOWN
                                CameraRuntime.release(current.worker)
                                current.shutdownFuture = FutureAdapter.getFuture(
                                    ShutdownResolver(
                                        2,
                                        current,
                                    ),
                                )
                            }
                            current.shutdownFuture
                        } else {
                            current.state = InitState.SHUTDOWN
                            CompletedFuture.NULL_RESULT
                        }
                    }
                } else {
                    shutdown = CompletedFuture.NULL_RESULT
                }
                // Pending init, pending shutdown and both caches change together under the provider's
                // lock, so no reader sees a half-reset holder.
                synchronized(provider.lock) {
                    provider.pendingInit = null
                    provider.pendingShutdown = shutdown
                    provider.cameraCache.clear()
                    provider.configCache.clear()
                }
                // Called after the lock is released, with the caches already cleared and the new
                // shutdown future stored.
                provider.update(null, null)
            }
        }
    }

    /**
     * Wraps the collector in a CollectorWrapper, then hands it with the same continuation to the
     * target flow delegate, whose result is returned as is.
     */
    override fun forwardFlow(collector: SuspendBlock, continuation: ContinuationRef): Any? {
        return (target as FlowDelegate).forwardFlow(
            CollectorWrapper(
                collector,
                null,
                0,
            ),
            continuation,
        )
    }

    override fun getFlowContext(): FlowContext {
        // Reports the context of the target flow delegate.
        return (target as FlowDelegate).getFlowContext()
    }

    /**
     * Needs the list created for kind 24. A null contribution is passed to Errors.reportNull and
     * never added.
     */
    fun addContribution(contribution: Any?) {
        val contributions = target as ArrayList<Any>
        if (contribution != null) {
            contributions.add(contribution)
        } else {
            Errors.reportNull("Set contributions cannot be null")
        }
    }

    companion object {
        /**
         * One network can yield several labels, added in this fixed order. For example, wifi plus
         * VPN gives ["wifi", "vpn"].
         */
        @JvmStatic
        fun getTransportNames(
            networkCapabilities: NetworkCapabilities?,
        ): ArrayList<String> {
            val networkTypes = ArrayList<String>()
            // A null capabilities object, or one without the internet capability, yields only "none".
            if (
                networkCapabilities == null ||
                !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            ) {
                networkTypes.add("none")
                return networkTypes
            }
            if (
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
            ) {
                networkTypes.add("wifi")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                networkTypes.add("ethernet")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                networkTypes.add("vpn")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                networkTypes.add("mobile")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                networkTypes.add("bluetooth")
            }
            // The satellite transport is checked only on SDK 35 and above.
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)
            ) {
                networkTypes.add("satellite")
            }
            // A network with the internet capability but none of the listed transports is labelled
            // "other", so the list is never empty.
            if (networkTypes.isEmpty() && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                networkTypes.add("other")
            }
            if (networkTypes.isEmpty()) {
                networkTypes.add("none")
            }
            return networkTypes
        }

        @JvmStatic
        fun setDelegate(holder: DispatchHolder, delegate: InstanceProvider) {
            val existing = holder.target as InstanceProvider?
            if (existing != null) {
                throw IllegalStateException()
            }
            holder.target = delegate
        }
    }

}
