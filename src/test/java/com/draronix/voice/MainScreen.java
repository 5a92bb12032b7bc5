/*
 * Test helper that seeds the text history table, opens MainActivity and reads or drives its
 * history RecyclerView and the rows' popup menu. Rows are inserted before the activity is built so
 * the screen finds them when it starts. layout gives the list a fixed size so rows are bound
 * without idling the main looper. The static helpers read the saved rows back and click popup
 * items by their title.
 */
package com.draronix.voice;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draronix.voice.db.TextHistoryTable;
import com.draronix.voice.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen as a test drives it: saved rows, its history list and the rows' popup menu.
 */
public final class MainScreen {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final RecyclerView list;

    /** Saves the texts oldest first, one minute apart, then opens the main screen. */
    public MainScreen(String... texts) {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < texts.length; i++) {
            TextHistoryTable.TextHistoryRow row = new TextHistoryTable.TextHistoryRow();
            row.text = texts[i];
            // Timestamps start at 1700000000000 and grow by 60000 ms per index, so three texts get
            // +0, +60000 and +120000, and texts[0] is the oldest.
            row.timestamp = 1700000000000L + i * 60000L;
            TextHistoryTable.instance(context).insertRow(context, row);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.history_list);
        layout();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out (binding changed rows) without running what waits on the main looper. */
    public void layout() {
        // Exact specs force a 480 × 1600 size whatever the window is, and the layout pass that
        // follows binds the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    public View row(int pos) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // asking for such a row throws NullPointerException.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    public List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        // Only attached rows are read, in child order.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.title_textview)).getText().toString());
        }
        return texts;
    }

    public static List<String> savedTexts() {
        Context context = RuntimeEnvironment.getApplication();
        return texts(TextHistoryTable.instance(context).getAllRows());
    }

    public static List<String> texts(List<TextHistoryTable.TextHistoryRow> rows) {
        List<String> texts = new ArrayList<>();
        for (TextHistoryTable.TextHistoryRow r : rows) {
            texts.add(r.text);
        }
        return texts;
    }

    /** Clicks the item of the popup menu shown last. */
    public static void clickPopupItem(int titleRes) {
        // Only the most recently shown popup is searched.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("popup shown", popup);
        ListView menu = findListView(popup.getContentView());
        String title = RuntimeEnvironment.getApplication().getString(titleRes);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by their toString against the resolved title string.
            if (title.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no item matched.
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, and the first ListView found wins.
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
