/*
 * Robolectric tests of the rating and new-version dialogs the launcher opens from its entries.
 * Each test builds a Launcher and opens a dialog with Start.tap, taking the dialog from
 * ShadowDialog.getLatestDialog. It then clicks views found by their visible text. Each action the
 * dialogs hand to the host shows up as a toast, so the tests compare toast counts and texts to
 * prove that each button acts exactly once.
 */
package ivy.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.android.launcher3.Launcher;
import com.android.launcher3.Start;

import ivy.evaluation.favorable_comment.WidgetContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    /**
     * Fails at once if the entry did not leave a showing dialog, so each test starts from an open
     * dialog.
     */
    private static Dialog open(Launcher launcher, String entry) throws Exception {
        Start.tap(launcher, entry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void tap(Dialog dialog, String text) {
        // Clicks the view that Start.find locates by its text in the dialog's window.
        Start.find(dialog.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void fiveStarsClosesTheRatingTellsTheHostAndShowsTheGuide() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Dialog dialog = open(launcher, "Rate");
        assertNotNull(Start.find(dialog.getWindow().getDecorView(), "If you like Launcher please give"));
        tap(dialog, "Five stars");
        assertFalse(dialog.isShowing());
        // Choosing five stars closes the rating and reports the choice to the host, and the toast
        // records that report.
        assertEquals("Launcher opens its store page", ShadowToast.getTextOfLatestToast());

        // The guide is a window added through the WindowManager, not a dialog. The loop keeps the
        // last WidgetContainer among the added views.
        ShadowWindowManagerImpl windowManager = Shadow.extract(launcher.getSystemService(Context.WINDOW_SERVICE));
        View guide = null;
        for (View window : windowManager.getViews()) {
            guide = window instanceof WidgetContainer ? window : guide;
        }
        assertNotNull(Start.find(guide, "Tap anywhere to close"));
        // A click anywhere on the guide removes its window.
        guide.performClick();
        assertFalse(windowManager.getViews().contains(guide));
    }

    @Test
    public void mailSwapsInTheFormAndSubmitHandsTheTypedTextsToTheHost() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Dialog dialog = open(launcher, "Rate");
        // Counted before Feedback, so the later check proves that swapping in the form tells the
        // host nothing.
        int toasts = ShadowToast.shownToastCount();
        tap(dialog, "Feedback");
        ((EditText) dialog.findViewById(R.id.ivy_evaluation_favorable_type_two_edit_one)).setText("Crash");
        ((EditText) dialog.findViewById(R.id.ivy_evaluation_favorable_type_two_edit_two)).setText("It closes at start");
        assertEquals(toasts, ShadowToast.shownToastCount());
        tap(dialog, "Submit");
        assertFalse(dialog.isShowing());
        // Submit passes the text of both fields to the host in the order they were typed.
        assertEquals("Launcher mails: Crash / It closes at start", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVersionDialogNamesTheAppAndUpdateAndNotNowEachTellTheHostOnce() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Dialog dialog = open(launcher, "New version");
        assertNotNull(Start.find(dialog.getWindow().getDecorView(), "Launcher version is available!"));
        int toasts = ShadowToast.shownToastCount();
        // Clicked twice: the count must rise by exactly one, so a second click after the dialog
        // closes does nothing.
        View update = Start.find(dialog.getWindow().getDecorView(), "Update");
        update.performClick();
        update.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Launcher opens its store page to update", ShadowToast.getTextOfLatestToast());

        // Reopened, because Update closed the first dialog. "Not now" must add one more toast of
        // its own.
        dialog = open(launcher, "New version");
        tap(dialog, "Not now");
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Launcher keeps this version", ShadowToast.getTextOfLatestToast());
    }
}
