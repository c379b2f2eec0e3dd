/*
 * Covers building a display name with fallbacks, rejecting phone-number text and turning currency
 * names into symbols.
 */
package com.dallezo.agentnotifier.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallezo.agentnotifier.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilFunctionsTest {

    @Test
    public void userNameFallsBackToTheEmailName() {
        // Note the trailing space on every non-empty name result.
        assertEquals("Asha Rao ", UtilFunctions.getUserName("Asha", "Rao", "a@example.com"));
        // An empty first name and a null last name fall back to the part of the email before the
        // at sign, here "agent ".
        assertEquals("agent ", UtilFunctions.getUserName("", null, "agent@example.com"));
        // With a null email the result is empty even though both names are given.
        assertEquals("", UtilFunctions.getUserName("Asha", "Rao", null));
        User.SubAccountInfo subAccount = new User.SubAccountInfo();
        subAccount.email = "desk@example.com";
        assertEquals("desk ", UtilFunctions.getSubAccountName(subAccount));
    }

    @Test
    public void phoneNumbersAndCurrenciesAreRead() {
        // The literal text "null" is rejected as a phone number.
        assertFalse(UtilFunctions.isValidPhoneNumber("null"));
        assertTrue(UtilFunctions.isValidPhoneNumber("+91 98"));
        assertEquals("€", UtilFunctions.currencyConvert(RuntimeEnvironment.getApplication(), "euro"));
        // An unknown currency name falls back to the rupee symbol.
        assertEquals("₹", UtilFunctions.currencyConvert(RuntimeEnvironment.getApplication(), "XYZ"));
    }
}
