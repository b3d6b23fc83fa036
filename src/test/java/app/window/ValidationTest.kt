/*
 * Checks how a two-step validation chain behaves under each verification mode, using values that
 * pass both checks, fail the first, or fail only the second.
 */
package app.window

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ValidationTest {

    private fun check(value: Int, mode: Validation.VerificationMode): Validation<Int> =
        ValidationSuccess(value, "bounds", Logger(), mode)
            .validate("not positive") { it > 0 }
            .validate("not even") { it % 2 == 0 }

    @Test
    fun passingChainYieldsTheValue() {
        // 4 is positive and even, so both checks pass and the value comes back.
        assertEquals(4, check(4, Validation.VerificationMode.STRICT).result())
    }

    @Test
    fun strictThrowsTheFirstFailingMessage() {
        try {
            check(-3, Validation.VerificationMode.STRICT).result()
            fail("expected a ValidationError")
        } catch (e: ValidationError) {
            assertEquals(createMessage(-3, "not positive"), e.message)
            // The top frame of the stack trace is this test class, so the error points at the code
            // that asked for the result.
            assertEquals(ValidationTest::class.java.name, e.stackTrace[0].className)
        }
    }

    @Test
    fun logReportsThroughTheLoggerAndYieldsNothing() {
        // 3 passes "not positive" but fails "not even", so exactly that one message is logged
        // under the tag "bounds".
        assertNull(check(3, Validation.VerificationMode.LOG).result())
        val logged = ShadowLog.getLogsForTag("bounds")
        assertEquals(1, logged.size)
        assertEquals(createMessage(3, "not even"), logged[0].msg)
    }

    @Test
    fun quietYieldsNothingAndLogsNothing() {
        assertNull(check(3, Validation.VerificationMode.QUIET).result())
        assertTrue(ShadowLog.getLogsForTag("bounds").isEmpty())
    }
}
