/*
 * A page indicator bar that draws one image per page, marks the selected page with a filled image,
 * and turns swipes or taps into page changes that are reported to a listener. The page count and
 * selected index live in one shared PageNavigatorParams object, so every navigator reads and
 * writes the same values. setNumPages rebuilds the indicator images from those values and then
 * calls updateVisibility. TouchEvent reads a down/up pair, moves the selection with wrap-around,
 * and reports it through onPageChanged. The bar is shown only after Show and only when there is
 * more than one page.
 */
package com.zenvinor.myControl.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvinor.myControl.R;

import java.util.HashMap;

public class PageNavigator extends LinearLayout {

    /**
     * onPageControlsShowing fires when the container goes from GONE to VISIBLE; onPageChanged
     * receives the new index after a swipe or an indicator tap.
     */
    public static interface PageNavigation
    {
        void onPageControlsShowing();
        void onPageChanged(int pageIndex);
    }

    /**
     * Holds the page count and selected index; getInstance creates it once, so all navigators
     * share these values.
     */
    public static class PageNavigatorParams {
        private int numPages = 0;
        private int selectedIndex = 0;

        private static PageNavigatorParams instance;
        // Private constructor to prevent instantiation from other classes
        private PageNavigatorParams() {}

        // Method to provide controlled access to the instance
        public static PageNavigatorParams getInstance() {
            if (instance == null) {
                instance = new PageNavigatorParams();
            }
            return instance;
        }
    }

    private LinearLayout container;
    /**
     * Maps page index i to its indicator image; setNumPages refills it with keys 0 to numPages-1.
     */
    private HashMap<Integer, ImageView> imageMap;

    private int imageResource;
    private int imageResourceFilled;

    private PageNavigation listener;

    /**
     * Only Show sets this to true; nothing shown here sets it back to false.
     */
    private boolean bVisible;
    private PageNavigatorParams params;

    //Swipe support
    protected final float HORIZONTAL_SWIPE_THRESHOLD_SCREEN_RATIO = 0.333f;   // fraction of screen width
    /**
     * On a 1080 x 1920 screen these give thresholds of 359 px horizontally (1080 * 0.333,
     * truncated) and 480 px vertically.
     */
    protected final float VERTICAL_SWIPE_THRESHOLD_SCREEN_RATIO = 1/4f;     // fraction of screen height
    protected int swipeThresholdHorizontal;
    protected int swipeThresholdVertical;
    protected float x1,x2;
    protected float y1, y2;
    /**
     * Set on ACTION_DOWN and cleared by an ACTION_UP that is not a swipe, so a swipe needs a
     * recorded touch-down.
     */
    private boolean validTouch = false;
    //end Swipe support

    public PageNavigator(Context context) {
        super(context);
        init(context);
    }

    public PageNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.addView(inflater.inflate(R.layout.page_navigator, null));

        imageMap = new HashMap<>();
        container = findViewById(R.id.page_navigator_container);
        bVisible = false;

        // Because the params are shared, this draws indicators for any page count already stored,
        // before SetImages has supplied the images.
        params = PageNavigatorParams.getInstance();
        setNumPages();

        //Swipe support
        swipeThresholdHorizontal = (int)(context.getResources().getDisplayMetrics().widthPixels * HORIZONTAL_SWIPE_THRESHOLD_SCREEN_RATIO);
        swipeThresholdVertical = (int) (context.getResources().getDisplayMetrics().heightPixels * VERTICAL_SWIPE_THRESHOLD_SCREEN_RATIO);
        //End Swipe support
    }

    public void SetListener(PageNavigation listener){
        this.listener = listener;
    }

    public void SetImages(int imageRes, int imageFilledRes)
    {
        imageResource = imageRes;
        imageResourceFilled = imageFilledRes;
        // Rebuilds every indicator so that the new images take effect at once.
        setNumPages();
    }

    public void SetNumPages(int numPages){
        // Keeps the current selection; the two-argument overload resets it to 0 if it falls beyond
        // the new count.
        SetNumPages(numPages, params.selectedIndex);
    }

    public void SetNumPages(int numPages, int selectedIndex)
    {
        // For example, SetNumPages(3, 5) selects page 0; a negative index is passed through
        // unchanged.
        selectedIndex = (selectedIndex >= numPages) ? 0 : selectedIndex;

        params.numPages = numPages;
        params.selectedIndex = selectedIndex;
        setNumPages();
    }

    public void Show(){
        bVisible = true;
        updateVisibility();
    }

    //Swipe support
    public boolean TouchEvent(MotionEvent event)
    {
        int action = 0;

        // With zero or one page, swipes are ignored and the event is reported as unhandled.
        if (params.numPages <= 1)
            return false;

        action = event.getAction();

        if(action == MotionEvent.ACTION_DOWN)
        {
            validTouch = true;

            x1 = event.getX();
            y1 = event.getY();
        }
        else if(action == MotionEvent.ACTION_UP)
        {
            x2 = event.getX();
            y2 = event.getY();

            // In right-to-left layouts the direction flips, so the same gesture moves the
            // selection the other way.
            int direction = (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ? -1 : 1;

            //Left to right swipe action
            if (x1 + swipeThresholdHorizontal < x2 && Math.abs(y1 - y2) < swipeThresholdVertical && validTouch)
            {
                // In a left-to-right layout this goes to the previous page and wraps: with 3
                // pages, index 0 becomes -1 and then 2.
                params.selectedIndex -= direction;
                if (params.selectedIndex < 0)
                    params.selectedIndex = (params.numPages - 1);
                else if (params.selectedIndex >= params.numPages)
                    params.selectedIndex = 0;

                onPageChanged(params.selectedIndex);
                return true;
            }

            // Right to left swipe action
            else if (x1 > x2 + swipeThresholdHorizontal && Math.abs(y1 - y2) < swipeThresholdVertical && validTouch)
            {
                // The opposite move; with 3 pages in left-to-right, index 2 becomes 3 and wraps to
                // 0.
                params.selectedIndex += direction;
                if (params.selectedIndex >= params.numPages)
                    params.selectedIndex = 0;
                else if (params.selectedIndex < 0)
                    params.selectedIndex = (params.numPages - 1);

                onPageChanged(params.selectedIndex);
                return true;
            }

            // A successful swipe returns above, so this runs only when the up event was not a
            // swipe.
            validTouch = false;
        }
        return false;
    }
    // end Swipe support

    private void updateVisibility()
    {
        // The listener is told only on the change from GONE to VISIBLE, not on every call while
        // already visible.
        if (params.numPages > 1 && bVisible)
        {
            if (container.getVisibility() == GONE)
            {
                container.setVisibility(VISIBLE);

                if (listener != null)
                    listener.onPageControlsShowing();
            }
        }
        else
        {
            if (container.getVisibility() != GONE)
                container.setVisibility(GONE);
        }
    }

    private void setNumPages()
    {
        Context context = getContext();
        final float logicalDensity = context.getResources().getDisplayMetrics().density;

        // Old views and map entries are removed first, so the image count always matches numPages.
        container.removeAllViews();
        imageMap.clear();

        for (int i = 0; i < params.numPages; ++i)
        {
            ImageView imageView = new ImageView(context);

            if(i == params.selectedIndex)
                imageView.setImageResource(imageResourceFilled);
            else
                imageView.setImageResource(imageResource);

            // The cast applies to the density before the multiply, so a density of 2.75 gives 2 *
            // 8 = 16 px.
            int padding = ((int) logicalDensity * 8);
            imageView.setPadding(padding,0, padding,0);

            // Each tap looks up its own index rather than capturing i, then reports it if the view
            // is still in the map.
            imageView.setOnClickListener(v -> {
                int index = getImageViewIndex((ImageView) v);
                if (index >= 0)
                    onPageChanged(index);
            });

            container.addView(imageView);
            imageMap.put(i, imageView);
        }

        // The page count may have crossed the more-than-one threshold, so visibility is checked
        // again.
        updateVisibility();
    }

    private void onPageChanged(int pageIndex)
    {
        // Records the index and notifies the listener; the indicator images are redrawn only when
        // setNumPages runs.
        params.selectedIndex = pageIndex;

        if (listener != null) {
            listener.onPageChanged(pageIndex);
        }
    }

    private int getImageViewIndex(ImageView imageView)
    {
        // Compares references for keys 0 to size-1 and returns -1 for a view that is not a current
        // indicator.
        for (int i = 0; i < imageMap.size(); ++i)
        {
            if (imageView == imageMap.get(i))
                return i;
        }
        return -1;
    }
}
