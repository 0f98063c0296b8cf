/*
 * Checks how BusinessException turns an error code and a response body into the ErrorInfo that
 * callbacks receive. The three cases are: no code with a JSON body, a known code, and a body that
 * is not JSON.
 */
package com.obmenia.waiverforever.api.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How an error body becomes the ErrorInfo that callbacks get. */
@RunWith(RobolectricTestRunner.class)
public class BusinessExceptionTest {

    @Test
    public void withoutCodeTheBodyGivesCodeDescriptionAndData() {
        // With a null code, the JSON body's code, desc and data fields fill code, msg and data.
        ErrorInfo info = new BusinessException(null,
                "{\"code\":\"PLAN_EXPIRED\",\"desc\":\"Your plan has expired\",\"data\":\"2024-01-31\"}").errorInfo;

        assertEquals("PLAN_EXPIRED", info.code);
        assertEquals("Your plan has expired", info.msg);
        assertEquals("2024-01-31", info.data);
    }

    @Test
    public void knownCodeGetsItsReadableMessageAndKeepsTheBody() {
        String body = "{\"result\":false,\"code\":\"VERIFY_CODE_INCORRECT\"}";
        // For a code the app knows, msg is its readable text and data is the raw body, unchanged.
        ErrorInfo info = new BusinessException("VERIFY_CODE_INCORRECT", body).errorInfo;

        assertEquals("The verification code is wrong, please check it", info.msg);
        assertEquals(body, info.data);
    }

    @Test
    public void bodyThatIsNotJsonBecomesTheCodeWhenNoneIsGiven() {
        // An empty code with the non-JSON body "timeout" yields "timeout" as both code and
        // message.
        ErrorInfo info = new BusinessException("", "timeout").errorInfo;

        assertEquals("timeout", info.code);
        assertEquals("timeout", info.msg);
    }
}
