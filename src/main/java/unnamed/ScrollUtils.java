package unnamed;

import android.widget.ListView;
import android.widget.ScrollView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Scrolling set-up shared by the screens.
 */
public class ScrollUtils {

    /**
     * Gives the scroll view an over-scroll bounce.
     */
    public static void setUpScrollView(ScrollView scrollView) {
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }

    public static void enableFastScroll(ListView listView) {
        listView.setFastScrollEnabled(true);
    }
}
