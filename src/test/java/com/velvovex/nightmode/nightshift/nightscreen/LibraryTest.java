/*
 * Each test builds what a caller would build and checks it only through what that caller can see.
 * The preference screen must route its content, its title and its menu inflater through one
 * AppCompat delegate. The cursor filter must run queries through its client and deliver counts on
 * the main looper. The widget group must measure its children through its parent container's
 * measurer. The layout id copies must match the library's own resources.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CursorQueryFilter;
import unnamed.LayoutIds;
import unnamed.VirtualWidgetGroup;

/**
 * The library-like classes as a caller uses them; the README's example comes from here.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A preference screen on the AppCompat base: the caller's part and no more. */
    public static class ExamplePreferences extends NightShiftmode_AppCompatPreference_Activity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate, since the delegate created there
            // builds the window decor and the action bar from the current theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
            // a preference screen's content holds the list with the id android.R.id.list
            ListView list = new ListView(this);
            list.setId(android.R.id.list);
            setContentView(list);
            setTitle("Example");
        }
    }

    @Test
    public void preferenceScreenGoesThroughOneAppCompatDelegate() {
        ExamplePreferences screen = Robolectric.buildActivity(ExamplePreferences.class).setup().get();
        AppCompatDelegate delegate = screen.getDelegate();
        // Both calls return the same delegate, so the screen creates it once and keeps it.
        assertSame(delegate, screen.getDelegate());
        // setContentView went through the delegate, so the content frame holds the list and
        // nothing else.
        assertEquals(1, ((ViewGroup) delegate.findViewById(android.R.id.content)).getChildCount());
        assertEquals("Example", delegate.getSupportActionBar().getTitle());
        // The menu inflater also comes from AppCompat, not from the plain framework.
        assertTrue(screen.getMenuInflater() instanceof SupportMenuInflater);
    }

    /** A caller's CursorClient over a MatrixCursor of names. */
    public static class Names implements CursorQueryFilter.CursorClient {
        public Cursor current;
        public Cursor next;
        public CharSequence queried;
        /**
         * This counts the calls to changeCursor, so the test can tell whether an unchanged result
         * was handed over again.
         */
        public int changes;

        public CharSequence convertCursorToString(Cursor cursor) {
            return cursor.getString(0);
        }

        public void changeCursor(Cursor cursor) {
            current = cursor;
            changes++;
        }

        public Cursor getCursor() {
            return current;
        }

        /**
         * The method records the constraint it got and returns whatever the test placed in next; a
         * null next stands for a query that found nothing.
         */
        public Cursor runQueryOnBackground(CharSequence constraint) {
            queried = constraint;
            return next;
        }
    }

    /** Filters as a caller does, and waits for the count that the UI thread gets. */
    public static int filter(CursorQueryFilter filter, String constraint) throws InterruptedException {
        // The count starts at -1 so the loop can tell "nothing published yet" apart from a real
        // count of 0.
        int[] count = {-1};
        filter.filter(constraint, result -> count[0] = result);
        // The count reaches the listener through the main looper, which Robolectric runs only when
        // it is idled. The loop therefore sleeps 10 ms and idles, up to 500 times (about 5 s), and
        // returns -1 if no count ever came.
        for (int wait = 0; wait < 500 && count[0] < 0; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count[0];
    }

    @Test
    public void cursorFilterQueriesAndPublishesThroughItsClient() throws Exception {
        Names names = new Names();
        MatrixCursor apples = new MatrixCursor(new String[]{"name"});
        apples.addRow(new Object[]{"apple"});
        names.next = apples;
        CursorQueryFilter filter = new CursorQueryFilter(names);

        // The cursor has one row, so the count is 1; the constraint reached the client unchanged,
        // and the new cursor went to changeCursor.
        assertEquals(1, filter(filter, "a"));
        assertEquals("a", names.queried.toString());
        assertSame(apples, names.current);
        // Filtering again returns the same cursor object. changes staying at 1 shows that a cursor
        // the client already holds is not handed over a second time.
        assertEquals(1, filter(filter, "ap"));
        assertEquals(1, names.changes);

        // A null result publishes a count of 0 and leaves the client's current cursor in place.
        names.next = null;
        assertEquals(0, filter(filter, "b"));
        assertSame(apples, names.current);

        // convertResultToString goes through the client's convertCursorToString, which reads
        // column 0 of the current row; moveToFirst gives it a row to read.
        apples.moveToFirst();
        assertEquals("apple", filter.convertResultToString(apples));
        apples.close();
    }

    /**
     * The helper gives both axes the same behaviour, so one argument decides how the widget is
     * measured.
     */
    public static ConstraintWidget widget(int width, ConstraintWidget.DimensionBehaviour behaviour) {
        ConstraintWidget widget = new ConstraintWidget();
        widget.setWidth(width);
        widget.setHorizontalDimensionBehaviour(behaviour);
        widget.setVerticalDimensionBehaviour(behaviour);
        return widget;
    }

    @Test
    public void widgetGroupMeasuresChildrenThroughItsParentsMeasurer() {
        ConstraintWidget a = widget(3, ConstraintWidget.DimensionBehaviour.FIXED);
        ConstraintWidget b = widget(7, ConstraintWidget.DimensionBehaviour.WRAP_CONTENT);
        ConstraintWidget matched = widget(1, ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT);
        Guideline guideline = new Guideline();
        VirtualWidgetGroup group = new VirtualWidgetGroup();
        group.add(a);
        group.add(b);
        group.add(matched);
        group.add(guideline);
        // The group has no parent container and so no measurer to call, and measureChildren
        // reports false.
        assertFalse(group.measureChildren());

        ConstraintWidgetContainer container = new ConstraintWidgetContainer();
        container.setMeasurer(new BasicMeasure.Measurer() {
            public void measure(ConstraintWidget widget, BasicMeasure.Measure measure) {
                // The fake measurer returns ten times the requested width, with a height of 20 and
                // a baseline of 15. So a's 3 becomes 30 and b's 7 becomes 70.
                measure.measuredWidth = measure.horizontalDimension * 10;
                measure.measuredHeight = 20;
                measure.measuredBaseline = 15;
            }

            public void didMeasures() {
            }
        });
        container.add(group);
        assertTrue(group.measureChildren());
        assertEquals(30, a.getWidth());
        assertEquals(70, b.getWidth());
        assertEquals(20, b.getHeight());
        assertEquals(15, b.getBaselineDistance());
        // The MATCH_CONSTRAINT child keeps its width of 1 and the guideline keeps a height of 0,
        // so measureChildren did not resize either of them.
        assertEquals(1, matched.getWidth());
        assertEquals(0, guideline.getHeight());

        group.setStartSpace(4);
        group.setEndSpace(9);
        // resolveSides(true) works as right to left: the start space of 4 lands on the right and
        // the end space of 9 on the left. resolveSides(false) keeps start on the left.
        group.resolveSides(true);
        assertEquals(9, group.getResolvedLeft());
        assertEquals(4, group.getResolvedRight());
        group.resolveSides(false);
        assertEquals(4, group.getResolvedLeft());
        assertEquals(9, group.getResolvedRight());

        group.invalidateChildren();
        // invalidateChildren marks every child as part of a virtual layout, the guideline
        // included.
        assertTrue(a.isInVirtualLayout() && guideline.isInVirtualLayout());
    }

    @Test
    public void layoutIdsEqualTheLayoutsTheyCopy() {
        // Each constant is compared with the id that the owning library's R class generated for
        // the same layout.
        assertEquals(androidx.appcompat.R.layout.abc_action_bar_title_item, LayoutIds.abc_action_bar_title_item);
        assertEquals(androidx.core.R.layout.notification_action, LayoutIds.notification_action);
        assertEquals(R.layout.custom_dialog, LayoutIds.custom_dialog);
    }
}
