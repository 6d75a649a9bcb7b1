package future

import java.util.concurrent.CompletableFuture

/** The future that every job hands back. */
typealias PendingResult = CompletableFuture<Any?>
