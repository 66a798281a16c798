/*
 * Fills S through STest's helpers, clicks nxt_b, then builds M from the intent S started and
 * compares M's whole text with the values entered.
 */
package com.welnorel.examreportcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTest {
    @Test
    public void showsWhatSSaved() {
        STest.grantStorage();
        S s = Robolectric.buildActivity(S.class).setup().get();
        STest.fill(s, "6", "91", "81", "71", "61", "51", "41");
        s.sig_cb.setChecked(false);
        s.bc_cb.setChecked(true);
        s.nxt_b.performClick();

        // M is built from the intent the shadow captured, so it reads the preferences the click
        // just wrote.
        M m = Robolectric.buildActivity(M.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("Number of subjects: 6\nGrade AA from: 91\nGrade A from: 81\nGrade B from: 71\n"
                + "Grade C from: 61\nGrade D from: 51\nGrade E from: 41\n"
                + "Attendance: Yes\nSignature: No\nColour: Blue", m.vals_tv.getText().toString());
    }
}
