/*
 * Offers a singleton that implements three interfaces, plus companion helpers for coroutines,
 * views, platform checks and stack traces. Each helper works on its own. The only shared state is
 * the cached platform check and the single instance. The channel helper drains a channel into a
 * collector, then optionally cancels the channel with the failure. The context helper starts a
 * suspend block at once and restores the value it saved when the start call returns.
 */
package app.coroutines

import android.view.View
import androidx.activity.OnBackPressedDispatcherOwner
import com.google.android.gms.internal.ads.u82
import com.google.android.gms.internal.ads.x62
import com.google.android.gms.internal.measurement.qa_2
import java.security.KeyPairGenerator
import java.security.Provider
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.r_2
import m6.a2_2
import m6.y1_2
import org.brividex.android.R
import yb.g_2
import zb.n_2

class CoroutineHelper : u82, x62, y1_2 {

    override fun zza_2(): Any {
        // reading a2_2.a makes sure that class is initialised first
        a2_2.a
        return qa_2.w.zza().i().toInt()
    }

    /**
     * With no provider the default lookup over installed providers picks the implementation;
     * otherwise only the given provider is asked, and an unknown algorithm makes getInstance
     * throw.
     */
    override fun d(
            alg: String,
            provider: Provider?
    ): Any = when (provider) {
        null -> KeyPairGenerator.getInstance(alg)
        else -> KeyPairGenerator.getInstance(alg, provider)
    }

    companion object {
        val instance = CoroutineHelper()

        fun setBackPressedOwner(
                view: View,
                owner: OnBackPressedDispatcherOwner) {
            view.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, owner)
        }

        /**
         * Stays null until the first isAndroid call, which then stores the result for later calls.
         */
        var androidPresent: Boolean? = null

        fun isAndroid(): Boolean {
            if (androidPresent == null) {
                androidPresent = try {
                    // Only whether this class loads matters, and any Exception from loading counts
                    // as not Android.
                    Class.forName("android.Manifest")
                    true
                } catch (e: Exception) {
                    false
                }
            }
            return androidPresent!!
        }

        suspend fun <T> FlowCollector<T>.consume(
                channel: ReceiveChannel<T>,
                cancelWhenDone: Boolean
        ) {
            // g_2 collectors are rejected before anything is received
            if (this is g_2) throw NullPointerException()
            // Holds the failure so the finally block can cancel the channel with it.
            var cause: Throwable? = null
            try {
                while (true) {
                    val result = channel.receiveCatching()
                    if (result.isClosed) {
                        // A channel closed with a cause rethrows that cause, while a normal close
                        // just ends the loop.
                        result.exceptionOrNull()?.let { throw it }
                        break
                    }
                    emit(result.getOrThrow())
                }
            } catch (e: Throwable) {
                cause = e
                throw e
            } finally {
                if (cancelWhenDone) {
                    // With no failure cancel gets null; a CancellationException is passed
                    // unchanged, and any other failure is wrapped with itself as the cause.
                    channel.cancel(cause?.let {
                        it as? CancellationException
                                ?: CancellationException("Channel was consumed, consumer had failed").apply {
                                    initCause(it)
                                }
                    })
                }
            }
        }

        fun appendStackTrace(l: LinkedList<String>, throwable: Throwable, captured: Array<StackTraceElement>?) {
            val trace = throwable.stackTrace

            // frames shared with the enclosing trace are only counted, not listed
            val commonFrames = when (captured) {
                null -> 0
                else -> {
                    // Counts matching frames from the bottom of both traces; with 5 frames here, 3
                    // captured and the last 2 equal, the count is 2, so 3 frames print and then
                    // "... 2 common frames omitted".
                    var m = trace.size - 1
                    var n = captured.size - 1
                    var count = 0
                    while (m >= 0 && n >= 0 && trace[m] == captured[n]) {
                        count++
                        m--
                        n--
                    }
                    count
                }
            }

            val m = trace.size - commonFrames
            // Only nested causes, which arrive with their wrapper's trace, get the "Caused by: "
            // prefix.
            var cause = when (captured) {
                null -> ""
                else -> "Caused by: "
            } + throwable.javaClass.name

            if (throwable.message != null) {
                cause += ": " + throwable.message
            }

            l.add(cause)

            for (i in 0 until m)
                l += "\tat " + trace[i].toString()

            when (commonFrames) {
                0 -> Unit
                else -> l += "\t... $commonFrames common frames omitted"
            }

            // Passes this trace as captured, so each cause is trimmed against the throwable that
            // wraps it.
            throwable.cause?.also { appendStackTrace(l, it, trace) }
        }

        suspend fun <T, R> withUndispatchedContext(
                context: CoroutineContext, value: T, countOrElement: Any?, block: suspend (T) -> R
        ): R = suspendCoroutineUninterceptedOrReturn { continuation ->
            val oldValue = r_2.c(context, countOrElement)
            try {
                // the block starts right away on the caller's frame, wrapped for the new context
                block.startCoroutineUninterceptedOrReturn(value, n_2(continuation, context))
            } finally {
                // Runs as soon as the start call returns, even if the block only suspended.
                r_2.a(context, oldValue)
            }
        }
    }
}
