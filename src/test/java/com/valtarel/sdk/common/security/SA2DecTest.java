/*
 * Checks that SA2Dec.decrypt reverses SA2Enc.encode with the same key, including for non-ASCII
 * text, and that it throws for plain JSON input or for text encoded under another key.
 */
package com.valtarel.sdk.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SA2DecTest {

    @Test
    public void decryptGivesBackWhatEncodeMade() throws Exception {
        String json = "{\"uuid\":\"a-b-c\",\"name\":\"홍길동\"}";
        String enc = SA2Enc.encode(json, "shortKey");
        assertNotEquals(json, enc);
        assertEquals(json, SA2Dec.decrypt(enc, "shortKey"));
    }

    @Test(expected = Exception.class)
    public void decryptRefusesPlainJson() throws Exception {
        SA2Dec.decrypt("{\"code\":\"902\",\"msg\":\"network\"}", "shortKey");
    }

    @Test(expected = Exception.class)
    public void decryptRefusesAnotherKey() throws Exception {
        SA2Dec.decrypt(SA2Enc.encode("{\"code\":\"000\"}", "keyOne123456789"), "keyTwo123456789");
    }
}
