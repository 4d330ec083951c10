/*
 * Robolectric tests start SubmitActivity with lang set to true, a mail address and a topic. They
 * check the English button labels, that Submit hands an ACTION_SENDTO mailto intent to a mail app
 * with the topic in the subject and the typed text as the body, and that Back finishes the
 * activity.
 */
package com.BravoRix.hkpeople_hkaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityTest {

    /**
     * The lang extra set to true is what gives the English labels asserted below; email becomes
     * the mailto address and topic becomes part of the subject.
     */
    private static SubmitActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class)
                .putExtra("lang", true)
                .putExtra("email", "consult@example.gov.hk")
                .putExtra("topic", "Harbourfront Development");
        return Robolectric.buildActivity(SubmitActivity.class, intent).setup().get();
    }

    @Test
    public void submitHandsTheSuggestionToAMailApp() {
        SubmitActivity activity = start();
        assertEquals("Back", ((Button) activity.findViewById(R.id.btnBack_S)).getText().toString());
        Button submit = activity.findViewById(R.id.btnSubmit_S);
        assertEquals("Submit", submit.getText().toString());

        ((EditText) activity.findViewById(R.id.etSuggestion)).setText("More seating on the promenade");
        // The suggestion text must be set before the click, because it is read when Submit is
        // pressed.
        submit.performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:consult@example.gov.hk", mail.getDataString());
        // Subject is "Suggestion of " followed by the topic extra.
        assertEquals("Suggestion of Harbourfront Development", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("More seating on the promenade", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void backClosesTheForm() {
        SubmitActivity activity = start();

        activity.findViewById(R.id.btnBack_S).performClick();

        // Back only finishes the form and starts no other activity.
        assertTrue(activity.isFinishing());
    }
}
