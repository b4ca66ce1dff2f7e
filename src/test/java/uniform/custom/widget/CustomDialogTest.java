/*
 * Builds a NormalHandlerPermissions on a bare activity, with a next handler that counts denials,
 * and drives its two dialogs through their buttons. Cancel on the settings dialog dismisses it and
 * reports one denial. Confirm dismisses it and opens the app details settings screen without a
 * denial. The rationale dialog highlights one phrase, and its button requests storage write
 * permission.
 */
package uniform.custom.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import uniform.custom.R;
import uniform.custom.utils.permissions.INextHandler;
import uniform.custom.utils.permissions.NormalHandlerPermissions;

/**
 * The CustomDialog family as the storage-permission flow builds it: the settings dialog
 * (CustomBaseDialog, onConfirm/onCancel) and the rationale dialog (CustomExtraDialog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogTest {

    private Activity activity;
    private NormalHandlerPermissions permissions;
    /**
     * Times onPermissionDenied was called; setUp runs per test, so it starts at zero.
     */
    private int denied;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        permissions = new NormalHandlerPermissions(activity);
        permissions.setNextHandler(new INextHandler() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
                denied++;
            }
        });
    }

    @Test
    public void settingDialogButtonsReachTheListener() {
        permissions.showSettingDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.custom_dialog_require_sd_permission),
                ((TextView) dialog.findViewById(R.id.custom_dialog_tv_message)).getText().toString());

        dialog.findViewById(R.id.custom_dialog_tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, denied);

        // Shown again, the same Dialog instance held above is showing once more, so the settings
        // dialog is reused.
        permissions.showSettingDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.custom_dialog_tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Still one: confirm goes to settings and reports no denial.
        assertEquals(1, denied);
    }

    @Test
    public void rationaleDialogHighlightsThePhraseAndRequestsThePermission() {
        // false: the permission is not held, so the rationale dialog is shown instead.
        assertFalse(permissions.ensureStoragePermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        Spanned tip = (Spanned) ((TextView) dialog.findViewById(R.id.dialog_permission_tv_content)).getText();
        ForegroundColorSpan[] spans = tip.getSpans(0, tip.length(), ForegroundColorSpan.class);
        // Exactly one colored span, and it covers the save-permission string.
        assertEquals(1, spans.length);
        assertEquals(activity.getString(R.string.custom_dialog_save_permission),
                tip.subSequence(tip.getSpanStart(spans[0]), tip.getSpanEnd(spans[0])).toString());

        dialog.findViewById(R.id.dialog_permission_tv_sure).performClick();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
