/*
 * Exercises the dialog helpers on a plain host activity. EditDialog's save callback feeds the
 * saved list that the tests compare against, NoWifiDialog shows a message and closes on OK, and
 * BmpInfo decodes an image at a requested size. Native graphics mode lets the tests read real
 * bitmap pixels.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import brilelio.fishfinder.config.BmpInfo;
import brilelio.fishfinder.util.EditDialog;
import brilelio.fishfinder.util.NoWifiDialog;

/** Job 19: the dialog helpers and the engine's images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {

    /**
     * The ARGB colour expected at both corners of the decoded sonar_tbox image.
     */
    private static final int WATER = 0xFF1E5AA0;

    /**
     * Each EditDialog save appends its text here. JUnit builds a new instance per test, so every
     * test starts with an empty list.
     */
    private final List<String> saved = new ArrayList<>();

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private EditDialog editDialog() {
        EditDialog dialog = new EditDialog(activity(), "Name", "Sonar 1", saved::add);
        dialog.show();
        return dialog;
    }

    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        EditText found = null;
        // Searches depth-first for the first EditText in the view tree and stops once one is
        // found; it returns null if there is none.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = edit(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void editDialogHandsTheEditedTextOnSave() {
        EditDialog dialog = editDialog();
        EditText edit = edit(dialog.getWindow().getDecorView());
        // The dialog opens showing the text passed to its constructor.
        assertEquals("Sonar 1", edit.getText().toString());
        edit.setText("My sonar");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Save hands the edited text, not the initial one, to the callback exactly once, and then
        // closes the dialog.
        assertEquals(List.of("My sonar"), saved);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editDialogCancelCallsNothing() {
        EditDialog dialog = editDialog();
        edit(dialog.getWindow().getDecorView()).setText("My sonar");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel never reaches the callback, even when the text was edited.
        assertEquals(List.of(), saved);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noWifiDialogShowsItsMessageAndClosesOnOk() {
        NoWifiDialog dialog = new NoWifiDialog(activity());
        dialog.setMessage(text(R.string.wifi_no_wifi));
        dialog.show();
        assertEquals(text(R.string.wifi_no_wifi),
                ((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString());
        dialog.findViewById(R.id.dlg_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bmpInfoDecodesTheEnginesImageOfTheAskedSize() {
        // Asked for 40 by 30, the bitmap has that size, and its corners (0,0) and (39,29) both
        // match WATER.
        Bitmap bitmap = new BmpInfo().getBitmap(R.drawable.sonar_tbox, 40, 30);
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        assertEquals(WATER, bitmap.getPixel(0, 0));
        assertEquals(WATER, bitmap.getPixel(39, 29));
    }
}
