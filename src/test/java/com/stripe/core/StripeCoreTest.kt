/*
 * Checks IoExecutor's retry helper and delay arithmetic, and the case-insensitive header wrapper.
 * The retry tests count attempts in a local variable to show how many times the block ran and
 * which attempt's value or exception came out.
 */
package com.stripe.core

import android.app.Application
import com.stripe.core.restclient.toCaseInsensitive
import com.stripe.core.scheduling.IoExecutor
import com.stripe.core.scheduling.IoExecutor.RetryScheme
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Headers.Companion.headersOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric: IoExecutor logs each failed attempt through android.util.Log.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StripeCoreTest {

    @Test
    fun tryWithBackoffReturnsFirstValidResult() = runBlocking {
        var calls = 0
        val result = IoExecutor.tryWithBackoff(maxRetries = 3, firstRetryDelay = 1) { calls++; "ok" }
        assertEquals("ok", result)
        assertEquals(1, calls)
    }

    @Test
    fun nullFromValidatorIsRetried() = runBlocking {
        var calls = 0
        // The validator returns the value to keep, or null to reject it. The first attempt yields
        // 1, which is mapped to null and retried; the second yields 2, which passes, so the result
        // is 2 after 2 calls.
        val result = IoExecutor.tryWithBackoff(
            maxRetries = 5, firstRetryDelay = 1,
            resultValidator = { if (it == 1) null else it }
        ) { ++calls }
        assertEquals(2, result)
        assertEquals(2, calls)
    }

    @Test
    fun lastAttemptIsUnvalidatedAndItsExceptionReachesTheCaller() {
        var calls = 0
        // maxRetries = 3 means three attempts in all: the first two exceptions are absorbed and
        // retried, and the third, "attempt 3", is rethrown through runBlocking.
        val error = assertThrows(IOException::class.java) {
            runBlocking {
                IoExecutor.tryWithBackoff<String>(maxRetries = 3, firstRetryDelay = 1) {
                    calls++; throw IOException("attempt $calls")
                }
            }
        }
        assertEquals("attempt 3", error.message)

        calls = 0
        val unvalidated = runBlocking {
            // A validator that rejects everything still gets a result, the unchecked value of the
            // third and last attempt.
            IoExecutor.tryWithBackoff(maxRetries = 3, firstRetryDelay = 1, resultValidator = { null }) {
                calls++; "last"
            }
        }
        assertEquals("last", unvalidated)
        assertEquals(3, calls)
    }

    @Test
    fun nextRetryDelayGrowsBySchemeAndStopsAtMaxDelay() {
        // The second argument is the ceiling, the third the current delay. LINEAR adds the fourth
        // (250 + 250 = 500; 900 + 250 = 1150, capped to 1000). EXPONENTIAL multiplies by it (250
        // times 2 = 500; 800 times 2 = 1600, capped to 1000). CONSTANT returns the current delay,
        // 5000, with no cap applied.
        assertEquals(500L, IoExecutor.calculateNextRetryDelay(RetryScheme.LINEAR, 1000, 250, 250))
        assertEquals(1000L, IoExecutor.calculateNextRetryDelay(RetryScheme.LINEAR, 1000, 900, 250))
        assertEquals(500L, IoExecutor.calculateNextRetryDelay(RetryScheme.EXPONENTIAL, 1000, 250, 2))
        assertEquals(1000L, IoExecutor.calculateNextRetryDelay(RetryScheme.EXPONENTIAL, 1000, 800, 2))
        assertEquals(5000L, IoExecutor.calculateNextRetryDelay(RetryScheme.CONSTANT, 1000, 5000, 2))
    }

    @Test
    fun caseInsensitiveHeadersFindANameWhateverItsCase() {
        val headers = headersOf("Content-Type", "application/json").toCaseInsensitive()
        assertEquals("application/json", headers["content-type"])
        assertEquals("application/json", headers["CONTENT-TYPE"])
    }
}
