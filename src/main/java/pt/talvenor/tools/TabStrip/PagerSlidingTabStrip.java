/*
 * Keeps a horizontal row of tab views in step with a ViewPager. setViewPager registers a data-set
 * observer on the adapter and a page-change listener on the pager, then rebuilds every tab. Scroll
 * events store the page index and fraction in scrollPosition and scrollOffset, centre the strip on
 * that tab and redraw; onDraw reads the same two fields to slide the underline between tabs.
 * Selection events restyle all tabs through setTabSelected, which the colour and typeface setters
 * also reuse. Every page event is then passed on to the optional delegate listener.
 */
package pt.talvenor.tools.TabStrip;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, with a line under the current one. A tab shows the
 * page title, and above it the page icon when the adapter is an IconTextTabProvider. Tapping a tab
 * opens its page; the selected tab's text takes textSelectedColor, the others textColor.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Adapters that give each page an icon as well as a title.
     */
    public interface IconTextTabProvider {
        /**
         * A result of 0 gives the tab its title only; any other value is loaded as an image
         * resource above the title.
         */
        int getPageIconResId(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager pager;
    /**
     * This is the adapter the observer was registered on. It is kept apart from the pager so that
     * setViewPager unregisters that same adapter, even if the pager has since been given another.
     */
    private PagerAdapter observedAdapter;
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int textColor = 0xFF757575;
    private int textSelectedColor = 0xFF212121;
    private Typeface typeface = null;
    private int typefaceStyle = Typeface.NORMAL;

    /**
     * selectedPosition is the tab styled as selected. scrollPosition is the tab the underline
     * starts from, and scrollOffset is how far, from 0 to 1, it has moved toward the next tab.
     */
    private int selectedPosition = 0;
    private int scrollPosition = 0;
    private float scrollOffset = 0f;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any adapter change throws away and rebuilds every tab.
            notifyDataSetChanged();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left and positionOffset the fraction scrolled past it.
            // Page 2 halfway to page 3 gives 2 and 0.5, so the underline sits midway between those
            // tabs.
            scrollPosition = position;
            scrollOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegatePageListener != null) delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // setTabSelected resets scrollOffset to 0, so the underline snaps to this tab until
            // the next onPageScrolled call moves it again.
            setTabSelected(position);
            if (delegatePageListener != null) delegatePageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) delegatePageListener.onPageScrollStateChanged(state);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Together with the weight of 1 on each tab, this stretches the tabs to fill the strip
        // when they are narrower than it.
        setFillViewport(true);
        // Without this the scroll view skips onDraw and the underline is never painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        indicatorHeight = dp(2);
        tabPadding = dp(12);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set already, and follows the pager
     * from then on.
     */
    public void setViewPager(ViewPager pager) {
        // The check runs before anything is detached, so a rejected pager leaves the strip
        // following its previous one.
        if (pager.getAdapter() == null) throw new IllegalStateException("ViewPager does not have an adapter.");
        // Detaching first stops the old pager and adapter from calling into the strip after it
        // moves to a new pager.
        if (this.pager != null) this.pager.removeOnPageChangeListener(pageListener);
        if (observedAdapter != null) observedAdapter.unregisterDataSetObserver(adapterObserver);
        this.pager = pager;
        observedAdapter = pager.getAdapter();
        observedAdapter.registerDataSetObserver(adapterObserver);
        pager.addOnPageChangeListener(pageListener);
        // The current page is taken before the rebuild so the new tabs start styled and scrolled
        // to it.
        selectedPosition = pager.getCurrentItem();
        scrollPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page events after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /**
     * Marks the tab as selected and scrolls it into view. It does not change the pager's page.
     */
    public void setTabSelected(int position) {
        selectedPosition = position;
        scrollPosition = position;
        scrollOffset = 0f;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            styleTab(tabsContainer.getChildAt(i), i == position);
        }
        scrollToTab(position, 0f);
        invalidate();
    }

    public View getTabView(int position) {
        return tabsContainer.getChildAt(position);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Restyling through setTabSelected also scrolls back to the selected tab and resets the
        // underline offset.
        setTabSelected(selectedPosition);
    }

    public int getTextSelectedColor() {
        return textSelectedColor;
    }

    public void setTextSelectedColor(int textSelectedColor) {
        this.textSelectedColor = textSelectedColor;
        setTabSelected(selectedPosition);
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        setTabSelected(selectedPosition);
    }

    private void notifyDataSetChanged() {
        // Every tab view is recreated, so views obtained earlier from getTabView are no longer in
        // the strip.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Tabs wrap their content but share any spare width equally through the weight of 1.
            tabsContainer.addView(createTab(adapter, i), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the selection inside a shrunk page list. With 3 pages and selection 5 it becomes
        // 2; with 0 pages it becomes 0.
        if (selectedPosition >= adapter.getCount()) selectedPosition = Math.max(0, adapter.getCount() - 1);
        setTabSelected(selectedPosition);
    }

    private View createTab(PagerAdapter adapter, final int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the pager's page makes it call onPageSelected, which restyles the tabs;
                // the click handler does not style them itself.
                if (pager != null) pager.setCurrentItem(position);
            }
        });

        if (adapter instanceof IconTextTabProvider) {
            int icon = ((IconTextTabProvider) adapter).getPageIconResId(position);
            // A zero id adds no image, leaving a title-only tab.
            if (icon != 0) {
                ImageView image = new ImageView(getContext());
                image.setImageResource(icon);
                tab.addView(image, new LinearLayout.LayoutParams(dp(24), dp(24)));
            }
        }

        TextView title = new TextView(getContext());
        CharSequence text = adapter.getPageTitle(position);
        // A null title is shown as an empty text.
        title.setText(text != null ? text : "");
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        tab.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tab;
    }

    private void styleTab(View tab, boolean selected) {
        // Tabs built by createTab are LinearLayouts; any other view is left unstyled.
        if (!(tab instanceof LinearLayout)) return;
        LinearLayout layout = (LinearLayout) tab;
        tab.setSelected(selected);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(selected ? textSelectedColor : textColor);
                ((TextView) child).setTypeface(typeface, typefaceStyle);
            } else if (child instanceof ImageView) {
                // Icons of unselected tabs are drawn at half opacity.
                child.setAlpha(selected ? 1f : 0.5f);
            }
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) return;
        // Aims to centre the tab, shifted by the scroll fraction. For a tab at left 300, width
        // 100, offset 0.5 in a 400-wide strip: 300 + 50 - 150 = 200. Negative targets are clamped
        // to 0 at the start.
        int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The underline runs from the current tab's edges toward the next tab's edges in
        // proportion to scrollOffset. With current 0 to 100, next 100 to 250 and offset 0.4, it
        // spans 40 to 160.
        View current = tabsContainer.getChildAt(scrollPosition);
        if (current == null) return;
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0f) {
            left += scrollOffset * (next.getLeft() - left);
            right += scrollOffset * (next.getRight() - right);
        }
        // The underline always takes the selected-text colour.
        indicatorPaint.setColor(textSelectedColor);
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
