/*
 * Walks the three help screens from the dashboard. In the FAQ, tapping the second question shows
 * its answer. The answer's first clickable span opens a browser view intent for the instruction
 * link, and a second tap hides the answer again. The contact screen must show the support address,
 * the about text has a fixed opening, and its back button finishes that screen.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.ui.about_us.AboutUsActivity;
import com.ralrizo.vibrasenset.ui.contact_us.ContactUsActivity;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.faq.FaqActivity;

import org.junit.Test;

/**
 * Job 17: FAQ rows expand and collapse and the instruction link opens; Contact us and About us show
 * their texts.
 */
public class HelpScreensTest extends AppTestCase {

    @Test
    public void faqRowsToggleAndTheLinkOpensContactAndAboutShowTheirTexts() {
        DoctorDashboardActivity dashboard = loggedInDoctor();
        // Dashboard options 5, 6 and 7 open the FAQ, Contact us and About us.
        DashboardTest.tapOption(dashboard, 5);
        FaqActivity faq = openNext(dashboard);
        // Idling lets the list lay out, so the view holder at position 1 exists.
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) faq.findViewById(R.id.rvFaq)).findViewHolderForAdapterPosition(1).itemView;
        TextView answer = row.findViewById(R.id.tvAnswer);
        assertEquals(View.GONE, answer.getVisibility());

        row.findViewById(R.id.tvQuestion).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        ((Spanned) answer.getText()).getSpans(0, answer.length(), ClickableSpan.class)[0].onClick(answer);
        Intent browser = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(FaqActivity.FAQ_INSTRUCTION_LINK, browser.getDataString());
        row.findViewById(R.id.tvQuestion).performClick();
        assertEquals(View.GONE, answer.getVisibility());

        DashboardTest.tapOption(dashboard, 6);
        ContactUsActivity contact = openNext(dashboard);
        // The contact text is not looked up by a single view id, so every visible text in the
        // window is searched for the support address.
        assertTrue(visibleTexts(contact.getWindow().getDecorView()).stream().anyMatch(text -> text.contains("support@devices.example")));

        DashboardTest.tapOption(dashboard, 7);
        AboutUsActivity about = openNext(dashboard);
        assertTrue(((TextView) about.findViewById(R.id.tvAboutUs)).getText().toString().startsWith("Examplecorp Medical Inc is a company"));
        about.findViewById(R.id.ivBack).performClick();
        // The back arrow finishes the about screen.
        assertTrue(about.isFinishing());
    }
}
