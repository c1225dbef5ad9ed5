/*
 * Tests the SMS review-request form on the main screen: picking a location through
 * SingleLocationSelectorActivity, the form's field checks, the request body the backend stores,
 * and the message shown for each server refusal. setUp signs in and waits for the three locations,
 * so the picker has rows to tap. pickLocation then hands the picker's result back to the main
 * screen as the system would. Two tests compare the number of stored review requests before and
 * after, so a blocked send shows up as no new entry.
 */
package com.dorlenia.r4e.mobile.application.android;

import static com.dorlenia.r4e.mobile.application.android.SignInTest.signInWithPassword;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.freshBackend;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.latestDialogMessage;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.showsText;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.datacontroller.LocationsDataController;
import com.dorlenia.r4e.mobile.application.android.ui.location.SingleLocationSelectorActivity;
import com.dorlenia.r4e.mobile.application.android.ui.sms.SMSRequestsFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmsRequestTest {

    private BackendServer server;
    private MainTabActivity main;
    private SMSRequestsFragment sms;

    @Before
    public void setUp() throws Exception {
        server = freshBackend();
        main = signInWithPassword("ann@example.com", "ann-secret");
        sms = (SMSRequestsFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.fragment_sms_tag));
        waitUntil("the locations", () -> LocationsDataController.getInstance(R4ESMBAndroidApplication.getInstance()).getLocations().size() == 3);
    }

    /** Opens the picker from the SMS app bar, taps the location at the position and hands the result back. */
    static void pickLocation(MainTabActivity main, int position) throws Exception {
        // The first child of the app bar container is the location selector; tapping it starts the
        // picker for a result.
        main.findViewById(R.id.app_bar_content_container);
        ((android.view.ViewGroup) main.findViewById(R.id.app_bar_content_container)).getChildAt(0).performClick();
        // The captured request gives both the intent to build the picker with and the request to
        // answer afterwards.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SingleLocationSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        SingleLocationSelectorActivity picker = Robolectric.buildActivity(SingleLocationSelectorActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.locationlist);
        waitUntil("the picker rows", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Tapping a row finishes the picker with its result set. That result is handed back as
        // RESULT_OK to the main screen's result handling.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private void fillAndSend(String name, String phone) throws InterruptedException {
        ((EditText) main.findViewById(R.id.recipient_name)).setText(name);
        EditText phoneField = main.findViewById(R.id.recipient_phone);
        phoneField.setText(phone);
        // Sends straight after filling the fields; callers wait on the dialog or read the field
        // errors themselves.
        main.findViewById(R.id.send_sms).performClick();
    }

    @Test
    public void sendsTheRequestFromThePickedLocationAndClearsTheForm() throws Exception {
        // Position 2 gives location code C2 in the stored request below, and the phone field
        // starts with the +1 prefix.
        pickLocation(main, 2);
        assertEquals("Springfield, IL 62702", ((TextView) main.findViewById(R.id.selectedLocationAddress2)).getText().toString());
        assertEquals("+1", ((EditText) main.findViewById(R.id.recipient_phone)).getText().toString());

        int before = server.getReviewRequests().size();
        fillAndSend("Bob Roe", "+1 415 555 0100");
        waitUntil("the sent dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.sms_sent_success), latestDialogMessage());

        List<JsonObject> stored = server.getReviewRequests();
        assertEquals(before + 1, stored.size());
        JsonObject request = stored.get(stored.size() - 1);
        // Spaces are removed from the phone before sending, so the number arrives as one run of
        // digits after the plus. The sender is the signed-in user's email, and the type is 3.
        assertEquals("+14155550100", request.getAsJsonObject("to").get("phone").getAsString());
        assertEquals("Bob Roe", request.getAsJsonObject("to").get("name").getAsString());
        assertEquals("ann@example.com", request.getAsJsonObject("from").get("email").getAsString());
        assertEquals("C2", request.get("locationCode").getAsString());
        assertEquals("Reputation Live Default Message", request.get("template").getAsString());
        assertEquals(3, request.get("type").getAsInt());

        // A successful send clears the name and resets the phone to its prefix.
        assertEquals("", ((EditText) main.findViewById(R.id.recipient_name)).getText().toString());
        assertEquals("+1", ((EditText) main.findViewById(R.id.recipient_phone)).getText().toString());
    }

    @Test
    public void formErrorsStopTheSend() throws Exception {
        int before = server.getReviewRequests().size();
        // With no location picked, the form stops before it checks the other fields.
        main.findViewById(R.id.send_sms).performClick();
        waitUntil("the no-location message",
                () -> showsText(main.getWindow().getDecorView(), main.getString(R.string.sms_location_not_selected_error)));

        pickLocation(main, 0);
        fillAndSend("", "+1 415 555 0100");
        assertEquals(main.getString(R.string.error_field_required),
                ((TextInputLayout) main.findViewById(R.id.recipient_name_textInput)).getError().toString());

        // A number too short for the format gives the phone error. None of the three attempts
        // reached the backend.
        fillAndSend("Bob Roe", "+1 555");
        assertEquals(main.getString(R.string.error_invalid_phonenumber),
                ((TextInputLayout) main.findViewById(R.id.recipient_phone_textInput)).getError().toString());
        assertEquals(before, server.getReviewRequests().size());
    }

    @Test
    public void serverRefusalsShowTheirOwnMessages() throws Exception {
        pickLocation(main, 0);
        // The backend refuses this number as opted out.
        fillAndSend("Bob Roe", "+1 415 555 0199");
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.error_sms_opted_out), latestDialogMessage());

        // The same number again within days is refused as a repeat.
        fillAndSend("Bob Roe", "+1 415 555 0100");
        // Waiting for the success message first keeps this send's result apart from the refusal of
        // the repeat.
        waitUntil("the first send", () -> main.getString(R.string.sms_sent_success).equals(latestDialogMessage()));
        fillAndSend("Bob Roe", "+1 415 555 0100");
        waitUntil("the repeat refusal", () -> main.getString(R.string.error_sms_over_survey_protection).equals(latestDialogMessage()));

        // A session the server has ended is refused with a plain message: a failure, not a send.
        server.reset();
        // Resetting the backend ends the session it issued. The wait is for the message to change,
        // and the assert then shows that it is the plain failure message.
        fillAndSend("Bob Roe", "+1 415 555 0101");
        waitUntil("the failure", () -> !main.getString(R.string.error_sms_over_survey_protection).equals(latestDialogMessage()));
        assertEquals(main.getString(R.string.sms_sent_failed), latestDialogMessage());
    }
}
