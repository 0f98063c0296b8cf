package com.obmenia.waiverforever.login;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.obmenia.waiverforever.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2.13: the sign-up screen shows the terms to agree to beside its tick box, and the sign-in link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTermsTest {

    @Test
    public void termsAndSignInLinkBothShow() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        assertEquals("I agree to the Terms & Conditions and the Privacy policy",
                ((TextView) activity.findViewById(R.id.tv_terms)).getText().toString());
        assertEquals("Already have an account? Sign in",
                ((TextView) activity.findViewById(R.id.tv_sign_in)).getText().toString());
    }
}
