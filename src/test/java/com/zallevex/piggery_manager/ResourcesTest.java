package com.zallevex.piggery_manager;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void inflatesAnAppLayoutWithTheAppTheme() {
        ContextThemeWrapper context = new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.AppTheme);
        TextView toast = (TextView) LayoutInflater.from(context).inflate(R.layout.toast_success, null);
        assertEquals(context.getColor(R.color.credit_green),
                ((android.graphics.drawable.ColorDrawable) toast.getBackground()).getColor());
    }
}
