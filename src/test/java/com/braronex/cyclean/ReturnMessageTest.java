/*
 * Checks that PublicString.ReturnMessage turns a listed result code into its message and an
 * unlisted code into empty text.
 */
package com.braronex.cyclean;

import static org.junit.Assert.assertEquals;

import com.braronex.cyclean.Util.PublicString;

import org.junit.Test;

public class ReturnMessageTest {

    @Test
    public void codesGiveTheirTextAndUnlistedOnesNothing() {
        assertEquals("걸음수 변동이 없습니다.", PublicString.ReturnMessage("1000026"));
        assertEquals("", PublicString.ReturnMessage("1000008"));
    }
}
