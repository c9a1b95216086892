package com.stripe.core.scheduling

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.delay

object IoExecutor {
    private const val TAG = "IoExecutor"

    enum class RetryScheme {
        CONSTANT,
        LINEAR,
        EXPONENTIAL
    }

    /**
     * With the defaults, delays go 250, 500, 750 ms for LINEAR and 250, 500, 1000 ms for
     * EXPONENTIAL, capped at maxDelay.
     */
    fun calculateNextRetryDelay(
        retryScheme: RetryScheme,
        maxDelay: Long,
        currentBackoff: Long,
        schemeStep: Long
    ): Long {
        return when (retryScheme) {
            // CONSTANT ignores schemeStep and maxDelay.
            RetryScheme.CONSTANT -> currentBackoff
            RetryScheme.LINEAR -> (currentBackoff + schemeStep).coerceAtMost(maxDelay)
            RetryScheme.EXPONENTIAL -> (currentBackoff * schemeStep).coerceAtMost(maxDelay)
        }
    }

    /**
     * @param firstRetryDelay: The delay before the first retry, in millis
     * @param maxRetries: The maximum number of retries to perform
     * @param maxDelay: The maximum time to wait between tries
     * @param schemeStep: An additional number to multiply or add based on the retry scheme
     * @param resultValidator: if this validation fails, we will automatically retry
     * @param function: the IO function to attempt
     */
    suspend fun <T : Any> tryWithBackoff(
        retryScheme: RetryScheme = RetryScheme.CONSTANT,
        maxRetries: Int = 10,
        firstRetryDelay: Long = 250,
        maxDelay: Long = Long.MAX_VALUE,
        schemeStep: Long = when (retryScheme) {
            RetryScheme.CONSTANT -> 0
            RetryScheme.LINEAR -> 250
            RetryScheme.EXPONENTIAL -> 2
        },
        resultValidator: (T?) -> T? = { it },
        function: () -> T?
    ): T? {
        var currentBackoff = firstRetryDelay
        // Makes maxRetries - 1 guarded attempts; 1 or less goes straight to the single final call.
        repeat(maxRetries - 1) {
            try {
                // A null from the validator counts as a failure and is retried.
                return resultValidator(function()) ?: throw IOException("Result validation failed")
            } catch (e: Exception) {
                Log.w(TAG, e)
                delay(currentBackoff)
                currentBackoff = calculateNextRetryDelay(
                    retryScheme,
                    maxDelay,
                    currentBackoff,
                    schemeStep
                )
            }
        }

        // The last attempt is not validated, and its exception propagates.
        return function()
    }
}
