/*
 * Checks the loading dialog shown through BaseActivity's showProgress and dismissProgress and
 * through the LoadingDialogManager singleton. The dialog should show, spin and carry the given or
 * default text, and showing it again should build a new dialog rather than reuse the old one.
 * Dialogs are read back with ShadowDialog.getLatestDialog, so each assert looks at the most
 * recently created one.
 */
package com.qualavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.qualavel.app.manager.LoadingDialogManager;
import com.qualavel.app.pager.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    /**
     * The rotation counts as running while its start time is still START_ON_FIRST_FRAME; the test
     * expects this to be false once dismissProgress has run.
     */
    private static boolean spinning(Dialog dialog) {
        Animation rotation = dialog.findViewById(R.id.iv_loading).getAnimation();
        return rotation.getStartTime() == Animation.START_ON_FIRST_FRAME;
    }

    private static TextView title(Dialog dialog) {
        return dialog.findViewById(R.id.tv_title);
    }

    @Test
    public void progressSpinsWithItsTextAndCancelClearsIt() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A null text falls back to the default loading string, as the assert below checks.
        activity.showProgress(null, true);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertTrue(spinning(first));
        assertEquals(activity.getString(R.string.default_loading), title(first).getText().toString());

        first.cancel();
        // Idling lets the cancel take effect first; the next showProgress must then create a
        // different dialog with the new text instead of reshowing the cancelled one.
        shadowOf(Looper.getMainLooper()).idle();
        activity.showProgress("请稍候", true);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertEquals("请稍候", title(second).getText().toString());

        activity.dismissProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertFalse(spinning(second));
    }

    @Test
    public void managerShowsAndDismissesOneDialog() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LoadingDialogManager.getInstance().show(activity, "", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty text hides the title view entirely rather than showing it blank.
        assertEquals(View.GONE, title(dialog).getVisibility());
        // Showing again while a dialog is up dismisses the first and shows a new one, so the
        // manager keeps at most one visible.
        LoadingDialogManager.getInstance().show(activity, "登录中", true);
        assertFalse(dialog.isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals("登录中", title(second).getText().toString());
        LoadingDialogManager.getInstance().dismiss();
        assertFalse(second.isShowing());
    }
}
