/*
 * Checks the generated view binding: inflating it gives a text view with id sample_text whose
 * parent is the binding's root. Binding a layout that lacks that view throws a
 * NullPointerException whose message ends with the missing view's id name.
 */
package com.wellato.vulkanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.wellato.vulkanlibrary.databinding.ActivityMainBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainBindingTest {
    @Test
    public void bindingHoldsTheLayoutsTextViewAndNamesAMissingOne() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        ActivityMainBinding binding = ActivityMainBinding.inflate(inflater);
        assertEquals(R.id.sample_text, binding.sampleText.getId());
        assertTrue(binding.sampleText.getParent() == binding.getRoot());

        String error = null;
        try {
            ActivityMainBinding.bind(new LinearLayout(RuntimeEnvironment.getApplication()));
        } catch (NullPointerException e) {
            error = e.getMessage();
        }
        // If bind threw nothing, error stays null and the endsWith call itself throws, so the test
        // still fails.
        assertTrue(error, error.endsWith("id/sample_text"));
    }
}
