/*
 * Only a callback contract: the host is given one listener and calls onPageSelected with a page
 * index.
 */
package app.media;

/**
 * A view of pages with a row of page indicators, which tells its listener the page that a swipe
 * settles on.
 */
public interface PageIndicatorHost {
    void setPageSelectedListener(PageSelectedListener listener);

    interface PageSelectedListener {
        void onPageSelected(int page);
    }
}
