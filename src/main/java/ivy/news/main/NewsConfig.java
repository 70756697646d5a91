/*
 * Holds the options the host gives NewsBuilder through chainable setters: header icon and title
 * resources, a rotation of header colour strings, event handlers keyed by type, the cache duration
 * and the column count.
 */
package ivy.news.main;

import android.text.format.DateUtils;

import java.util.HashMap;

public class NewsConfig {

    /**
     * Holds at most one handler per type; registering again replaces the earlier one.
     */
    private final HashMap<IEvent.EventType, Object> eventListeners = new HashMap<IEvent.EventType, Object>();
    /**
     * A value of -1 leaves NewsBuilder's header icon and title as the layout has them.
     */
    private int iconRes = -1;
    private int titleRes = -1;
    private boolean webViewMode = false;
    /**
     * Six hours by default, turned into milliseconds by getCacheDurationMillis.
     */
    private int cacheHours = 6;
    private int columns = 6;
    /**
     * Header colour strings, one per tab in rotation: the tab titles of setTabTitles and getTabTitle.
     */
    private String[] tabColors = new String[]{"#FF5161BC", "#FF3F9FE0", "#FFF4842D", "#FFC74B46", "#FF96AA39", "#FF666666"};

    public NewsConfig(int iconRes, int titleRes, String[] tabColors) {
        setIconRes(iconRes);
        setTitleRes(titleRes);
        setTabTitles(tabColors);
    }

    public int getIconRes() {
        return iconRes;
    }

    public NewsConfig setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public NewsConfig setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public NewsConfig setTabTitles(String[] tabColors) {
        // A null array keeps the current colours.
        this.tabColors = tabColors == null ? this.tabColors : tabColors;
        return this;
    }

    public String getTabTitle(int index) {
        // Out-of-range indexes fall back to the first colour; for example, index 9 with the six
        // defaults returns "#FF5161BC".
        return this.tabColors[index < 0 ? 0 : index >= this.tabColors.length ? 0 : index];
    }

    public NewsConfig registerEvent(IEvent.EventType type, Object eventHandler) {
        // A handler that does not implement its type's interface is dropped silently, and a null
        // handler likewise.
        if (eventHandler != null && type.getEventClass().isInstance(eventHandler)) {
            eventListeners.put(type, eventHandler);
        }
        return this;
    }

    public NewsConfig setCacheHours(int cacheHours) {
        this.cacheHours = cacheHours;
        return this;
    }

    public int getColumns() {
        return columns;
    }

    public NewsConfig setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public long getCacheDurationMillis() {
        // Computed in long, so no count of hours overflows. Six hours gives 21,600,000.
        return cacheHours * DateUtils.HOUR_IN_MILLIS;
    }

    public Object getEvent(IEvent.EventType type) {
        return eventListeners.get(type);
    }

    public boolean isWebViewMode() {
        return webViewMode;
    }

    public int getTabCount() {
        return tabColors.length;
    }
}
