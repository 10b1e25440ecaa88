/*
 * Groups the event classes sent through EventBus, which matches them by exact class. Only
 * UpdateTabEvent carries data: the tab index to refresh.
 */
package com.rennelin.sina.event;

public class Event {

    public static class ShareEvent {
    }

    public static class UpdateTabEvent {

        private int tabIndex;

        public int getTabIndex() {
            return tabIndex;
        }

        public void setTabIndex(int tabIndex) {
            this.tabIndex = tabIndex;
        }
    }

    public static class HomeBgEvent {
    }

    public static class WebViewReturnEvent {
    }
}
