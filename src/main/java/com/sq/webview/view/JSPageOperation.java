/*
 * Callbacks implemented by the page host, to which SQBaseJSInterface forwards script calls.
 */
package com.sq.webview.view;

/**
 * What a web page's script may do to the page showing it.
 */
public interface JSPageOperation {

    void refreshToolBar(boolean display);

    void refreshTitleBar(boolean display);

    void invalidateBack(boolean display);

    void close();

    void refresh();
}
