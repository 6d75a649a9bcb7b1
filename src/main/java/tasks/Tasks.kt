/*
 * Runnables chosen by kind. Kind 13 runs a task and then releases a latch. LazyInitTask only holds
 * a kind and a target.
 */
package tasks

import java.util.concurrent.CountDownLatch

/** Kind 13: runs [task], then counts [latch] down. */
class LatchedTask(private val kind: Int, private val task: Runnable, private val latch: CountDownLatch) : Runnable {
    override fun run() {
        when (kind) {
            13 -> {
                task.run()
                // If task throws, this line is skipped and the latch is not counted down.
                latch.countDown()
            }
        }
    }
}

/** The initializer of a [runtime.LazyValue]. */
class LazyInitTask(val kind: Int, val target: Any?)
