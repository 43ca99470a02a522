/*
 * Holder for popup data: only the nested bean exists, it is built through createWebView, and the
 * outer class cannot be instantiated.
 */
package com.cyrelia.popup;

/**
 * The server's popups.
 */
public class PopupHttpHelper {

    private PopupHttpHelper() {
    }

    /**
     * One popup: a web page at a URL.
     */
    public static class PopupBean {
        public final String url;

        private PopupBean(String url) {
            this.url = url;
        }

        public static PopupBean createWebView(String url) {
            return new PopupBean(url);
        }
    }
}
