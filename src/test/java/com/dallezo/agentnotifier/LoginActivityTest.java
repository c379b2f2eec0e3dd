/*
 * Robolectric tests of sign-in against a backend started fresh for each test. They cover a
 * successful login that stores the user and auth cookie and hands off to the home screen with its
 * seeded notifications. They also cover a rejected password that shows the server's message, and
 * an empty password that validation catches on the field.
 */
package com.dallezo.agentnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallezo.agentnotifier.Utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void signingInLandsOnHomeShowingTheSeededNotifications() {
        LoginActivity login = Screens.signIn("agent@example.com", "secret123");
        // A successful login finishes the activity, so isFinishing is the signal that the request
        // and the hand-off are done.
        Screens.waitFor(login::isFinishing);

        // The user and cookie are read back through PreferenceUtils, confirming they were
        // persisted and not just held in the activity.
        assertEquals("agent@example.com", PreferenceUtils.getUser(login).email);
        assertNotNull(PreferenceUtils.getAuthCookie(login));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // The home screen is built from the recorded intent; its notifications load
        // asynchronously, so the first one is waited for before the second is checked.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        View root = home.get().getWindow().getDecorView();
        Screens.waitFor(() -> Screens.texts(root).contains("Rahul Verma viewed your quote for Kerala"));
        assertTrue(Screens.texts(root).contains("Priya Sharma commented on your quote for Goa"));
        // No field tracks this controller, so the test destroys it itself before tearDown stops
        // the backend.
        home.pause().stop().destroy();
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() {
        LoginActivity login = Screens.signIn("agent@example.com", "wrong");
        TextView error = (TextView) login.findViewById(R.id.txtError);
        // The error view turns visible only after the backend's rejection arrives.
        Screens.waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals("Invalid email or password.", error.getText().toString());
        assertFalse(login.isFinishing());
        // A failed login must leave no stored user behind.
        assertNull(PreferenceUtils.getUser(login));
    }

    @Test
    public void anEmptyPasswordIsNotSent() {
        LoginActivity login = Screens.signIn("agent@example.com", "");

        EditText password = (EditText) login.findViewById(R.id.password);
        // The required-field error sits on the password input itself, and the login screen stays
        // open.
        assertEquals(login.getString(R.string.error_field_required), password.getError().toString());
        assertFalse(login.isFinishing());
    }
}
