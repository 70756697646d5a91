package ivy.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of one news tab (layout ivynews_layout_list).
 */
public class MyListView extends ListView {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
