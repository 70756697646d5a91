/*
 * Declares the callback interfaces a host registers through NewsConfig.registerEvent, with
 * EventType tying each kind of event to the interface its handler must implement. NewsBuilder
 * looks handlers up by type and casts them to that interface.
 */
package ivy.news.main;

import ivy.news.core.NewsModel;

import java.util.ArrayList;

public final class IEvent {

    public static enum EventType {

        ACTION_EVENT("action_event", 1, ActionEvent.class),
        NATIVE_AD_EVENT("native_ad_event", 2, NativeAdEvent.class),
        RECOMMEND_EVENT("recommend_event", 3, RecommendEvent.class);

        private final String typeName;
        private final int typeId;
        private final Class<?> eventClass;

        EventType(String typeName, int typeId, Class<?> eventClass) {
            this.typeName = typeName;
            this.typeId = typeId;
            this.eventClass = eventClass;
        }

        /**
         * registerEvent uses this class to reject any handler that does not implement the matching
         * interface.
         */
        public Class<?> getEventClass() {
            return eventClass;
        }
    }

    public static interface ActionEvent {
        /**
         * NewsBuilder calls onOpen when it opens a link, and onLinkClick when the web view reports
         * a loaded page.
         */
        void onOpen(String url);

        void onLinkClick(String url);
    }

    public static interface NativeAdEvent {
        void onClick();
    }

    public static interface RecommendEvent {
        void onRecommend(ArrayList<NewsModel> newArticles);
    }
}
