/*
 * Lays out each created page one full view size apart along the paging axis, and pages by
 * scrolling the group itself, so the current item sits at scroll pageSize() × mCurItem. populate
 * keeps mItems sorted by position and limited to the current item and its neighbours, creating and
 * destroying them through the adapter between startUpdate and finishUpdate; dataSetChanged re-maps
 * positions when the adapter reports a change. onInterceptTouchEvent decides whether a gesture is
 * a page drag; onTouchEvent then moves the scroll within one page either side and, on release,
 * picks the target page from the fling or the nearest page. Smooth moves run on a Scroller
 * advanced in computeScroll, and scroll-state and page events go to the listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A pager that shows the items of a PagerAdapter one page at a time and pages them horizontally
 * (orientation 0) or vertically (orientation 1). Only the current item and its neighbours are
 * created; the adapter's items are kept in creation order by position, and the get*MItem* methods
 * give access to that list (used to tear every created page down).
 */
public class DirectionalViewPager extends ViewGroup {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * Pages kept created on each side of the current one; with 1, at most three items exist at
	 * once.
	 */
	private static final int OFFSCREEN_PAGES = 1;
	/**
	 * Upper bound on a smooth scroll's duration; scrollToItem also scales the duration by distance
	 * against it.
	 */
	private static final int MAX_SETTLE_DURATION = 600; // ms
	/**
	 * Minimum total drag for a release to count as a fling; init converts it to pixels.
	 */
	private static final int MIN_FLING_DISTANCE = 25; // dips

	static class ItemInfo {
		Object object;
		int position;
	}

	/**
	 * Created items sorted by ascending position; populate's insertion search relies on that
	 * order.
	 */
	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private PagerAdapter mAdapter;
	private int mCurItem = 0;
	private int mOrientation = HORIZONTAL;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	/**
	 * Both adapter notifications take the same path: re-map the created items, then repopulate.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}

		@Override
		public void onInvalidated() {
			dataSetChanged();
		}
	};

	private Scroller mScroller;
	/**
	 * True while a Scroller animation started by scrollToItem runs; computeScroll only advances
	 * the scroll while it is set, and onLayout leaves the scroll alone meanwhile.
	 */
	private boolean mSettling = false;
	/**
	 * Last state reported to the listener; setScrollState drops repeats.
	 */
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private boolean mIsBeingDragged = false;
	/**
	 * Set once a gesture is judged not to be a page drag, so interception stops until the next
	 * DOWN, UP or CANCEL.
	 */
	private boolean mIsUnableToDrag = false;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private int mFlingDistance;
	/**
	 * Coordinate along the paging axis at DOWN; total drag distance for the slop and fling checks
	 * is measured from it.
	 */
	private float mInitialMotion;
	private float mLastMotionX;
	private float mLastMotionY;
	private VelocityTracker mVelocityTracker;

	public DirectionalViewPager(Context context) {
		super(context);
		init(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		setFocusable(true);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// At density 2.0 this gives a 50-pixel fling threshold.
		mFlingDistance = (int) (MIN_FLING_DISTANCE * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * @param orientation 0 pages horizontally, 1 pages vertically
	 */
	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL)
			throw new IllegalArgumentException("Only HORIZONTAL (0) and VERTICAL (1) are valid orientations.");
		if (orientation == mOrientation)
			return;
		// A running settle would keep scrolling along the old axis, so it is stopped and the
		// scroll snapped to the current item on the new one.
		mScroller.abortAnimation();
		mOrientation = orientation;
		scrollToItem(mCurItem, false);
		requestLayout();
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setAdapter(PagerAdapter adapter) {
		// Stops listening to the old adapter, has it destroy every item it created in one update
		// pass, then drops the bookkeeping and child views.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			mAdapter.startUpdate(this);
			for (ItemInfo ii : mItems)
				mAdapter.destroyItem(this, ii.position, ii.object);
			mAdapter.finishUpdate(this);
			mItems.clear();
			removeAllViews();
		}
		mAdapter = adapter;
		// A new adapter always starts at item 0 with the scroll reset; populate creates item 0 and
		// its next neighbour when they exist.
		mCurItem = 0;
		scrollTo(0, 0);
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
			populate();
		}
		requestLayout();
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItemInternal(item, false, false);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, false);
	}

	/**
	 * Moves to item (clamped to the adapter's range). The listener hears onPageSelected only when
	 * the item changes; always repositions even when it is the current item.
	 */
	public void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
		// With no items nothing happens; otherwise item is clamped, so -3 becomes 0 and 12 with 10
		// items becomes 9.
		if (mAdapter == null || mAdapter.getCount() <= 0)
			return;
		if (item < 0)
			item = 0;
		else if (item >= mAdapter.getCount())
			item = mAdapter.getCount() - 1;
		// The isEmpty test lets a call for the current item through when nothing is created yet,
		// so the first call still populates.
		if (!always && mCurItem == item && !mItems.isEmpty())
			return;
		// Taken before mCurItem changes, so a forced reposition onto the same item does not report
		// a selection.
		boolean dispatchSelected = mCurItem != item;
		mCurItem = item;
		// Populating before scrolling ensures the target page exists when the scroll starts.
		populate();
		if (dispatchSelected && mOnPageChangeListener != null)
			mOnPageChangeListener.onPageSelected(item);
		scrollToItem(item, smoothScroll);
	}

	/** The child view of the created item at position, or null when that item is not created. */
	public View getViewAtPosition(int position) {
		// Finds the item by position, then scans the children for the view the adapter matches to
		// its object.
		if (mAdapter == null)
			return null;
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (mAdapter.isViewFromObject(child, ii.object))
						return child;
				}
				return null;
			}
		}
		return null;
	}

	/** Number of items created now. */
	public int getNumMItems() {
		return mItems.size();
	}

	/** The adapter object of the nth created item. */
	public Object getNthMItemObject(int n) {
		return mItems.get(n).object;
	}

	/** The adapter position of the nth created item. */
	public int getNthMItemPosition(int n) {
		return mItems.get(n).position;
	}

	private int pageSize() {
		return mOrientation == HORIZONTAL ? getWidth() : getHeight();
	}

	private int scrollPos() {
		return mOrientation == HORIZONTAL ? getScrollX() : getScrollY();
	}

	private void scrollToPos(int pos) {
		if (mOrientation == HORIZONTAL)
			scrollTo(pos, 0);
		else
			scrollTo(0, pos);
	}

	private void scrollToItem(int item, boolean smoothScroll) {
		// At 720 pixels wide, item 3 sits at scroll 2160.
		int dest = pageSize() * item;
		// With no measured size there is nothing to animate, so the else branch jumps straight to
		// the target.
		if (smoothScroll && pageSize() > 0) {
			int delta = dest - scrollPos();
			if (delta == 0) {
				completeScroll();
				return;
			}
			// 100 ms plus 600 ms per page of distance, capped at 600: half a page (360 of 720)
			// takes 100 + 300 = 400 ms, a full page 600.
			int duration = Math.min(MAX_SETTLE_DURATION, 100 + Math.abs(delta) * MAX_SETTLE_DURATION / Math.max(1, pageSize()));
			mSettling = true;
			setScrollState(ViewPager.SCROLL_STATE_SETTLING);
			if (mOrientation == HORIZONTAL)
				mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
			else
				mScroller.startScroll(0, getScrollY(), 0, delta, duration);
			invalidate();
		} else {
			mScroller.abortAnimation();
			scrollToPos(dest);
			completeScroll();
		}
	}

	private void completeScroll() {
		mSettling = false;
		setScrollState(ViewPager.SCROLL_STATE_IDLE);
	}

	private void setScrollState(int state) {
		if (mScrollState == state)
			return;
		mScrollState = state;
		if (mOnPageChangeListener != null)
			mOnPageChangeListener.onPageScrollStateChanged(state);
	}

	/**
	 * Creates the items within OFFSCREEN_PAGES of the current one and destroys the others.
	 */
	void populate() {
		if (mAdapter == null)
			return;
		int count = mAdapter.getCount();
		// The window is the current item ± OFFSCREEN_PAGES clipped to the adapter's range: item 0
		// of 5 gives 0..1, item 4 gives 3..4, and an empty adapter gives end -1, so nothing is
		// created.
		int start = Math.max(0, mCurItem - OFFSCREEN_PAGES);
		int end = Math.min(count - 1, mCurItem + OFFSCREEN_PAGES);
		mAdapter.startUpdate(this);
		// Walking backwards keeps indices valid while items outside the window are removed.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < start || ii.position > end) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = start; pos <= end; pos++) {
			int index = 0;
			boolean found = false;
			// Finds the first entry at or past pos; that index serves both as the duplicate check
			// and as the insertion point that keeps the list sorted.
			for (; index < mItems.size(); index++) {
				int p = mItems.get(index).position;
				if (p == pos)
					found = true;
				if (p >= pos)
					break;
			}
			if (!found) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem(this, pos);
				mItems.add(index, ii);
			}
		}
		for (ItemInfo ii : mItems) {
			if (ii.position == mCurItem) {
				mAdapter.setPrimaryItem(this, mCurItem, ii.object);
				break;
			}
		}
		mAdapter.finishUpdate(this);
		requestLayout();
	}

	void dataSetChanged() {
		if (mAdapter == null)
			return;
		mAdapter.startUpdate(this);
		// POSITION_UNCHANGED keeps an item, POSITION_NONE destroys it, and any other value moves
		// it to that position.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			int newPos = mAdapter.getItemPosition(ii.object);
			if (newPos == PagerAdapter.POSITION_UNCHANGED)
				continue;
			if (newPos == PagerAdapter.POSITION_NONE) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			} else {
				ii.position = newPos;
			}
		}
		// Moved items can be out of order, so the list is re-sorted before populate relies on the
		// order.
		Collections.sort(mItems, new Comparator<ItemInfo>() {
			@Override
			public int compare(ItemInfo a, ItemInfo b) {
				return a.position - b.position;
			}
		});
		mAdapter.finishUpdate(this);
		int count = mAdapter.getCount();
		// When items were removed past the current one, the current item falls back to the last,
		// or to 0 for an empty adapter.
		if (mCurItem >= count)
			mCurItem = Math.max(0, count - 1);
		populate();
		// Positions may have shifted under the current scroll, so it is snapped to the current
		// item without animation.
		scrollToItem(mCurItem, false);
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object))
				return ii;
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers and gives each visible child exactly that size minus
		// padding, so a child fills one page.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int cw = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
				child.measure(cw, ch);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children the adapter does not match to a created item are not placed.
			ItemInfo ii = mAdapter == null ? null : infoForChild(child);
			if (ii == null || child.getVisibility() == GONE)
				continue;
			int left = getPaddingLeft();
			int top = getPaddingTop();
			// Horizontal item 2 in a 720-wide pager starts at left padding + 1440.
			if (mOrientation == HORIZONTAL)
				left += width * ii.position;
			else
				top += height * ii.position;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		// Re-snaps after layout except mid-animation or mid-drag, where a snap would cut the
		// motion short.
		if (!mSettling && !mIsBeingDragged)
			scrollToPos(pageSize() * mCurItem);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Old offsets are in the old page size, so any animation is dropped and the scroll re-set
		// for the new size.
		mScroller.abortAnimation();
		mSettling = false;
		scrollToPos(pageSize() * mCurItem);
	}

	@Override
	public void computeScroll() {
		// Once computeScrollOffset reports the animation finished, the else branch lands exactly
		// on the current page and reports idle.
		if (mSettling && mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		} else if (mSettling) {
			scrollToPos(pageSize() * mCurItem);
			completeScroll();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int size = pageSize();
		if (mOnPageChangeListener != null && size > 0) {
			int pos = scrollPos();
			// Scroll 1000 on 720-wide pages gives page 1, offset 280 pixels, fraction 0.389.
			int page = pos / size;
			int offsetPixels = pos - page * size;
			mOnPageChangeListener.onPageScrolled(page, (float) offsetPixels / size, offsetPixels);
		}
	}

	private float primary(MotionEvent ev) {
		return mOrientation == HORIZONTAL ? ev.getX() : ev.getY();
	}

	/**
	 * True when a child under (x, y) can itself scroll by delta along the paging axis.
	 */
	protected boolean canScroll(View v, boolean checkV, int delta, int x, int y) {
		// Walks down through the children under (x, y), topmost first, converting the point into
		// each child's coordinates.
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int scrollX = v.getScrollX();
			int scrollY = v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
						&& y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
						&& canScroll(child, true, delta, x + scrollX - child.getLeft(), y + scrollY - child.getTop()))
					return true;
			}
		}
		// The pager enters with checkV false, so only its descendants are asked.
		if (!checkV)
			return false;
		// delta is finger movement, so a finger moving right asks whether the view can scroll
		// left.
		return mOrientation == HORIZONTAL ? v.canScrollHorizontally(-delta) : v.canScrollVertically(-delta);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// UP and CANCEL clear the judgement, so the next gesture is judged afresh; the pager never
		// takes them.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			mIsUnableToDrag = false;
			return false;
		}
		// Once a gesture is decided, later moves skip the checks: a drag stays intercepted, and a
		// refused gesture stays with the children.
		if (action != MotionEvent.ACTION_DOWN) {
			if (mIsBeingDragged)
				return true;
			if (mIsUnableToDrag)
				return false;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mInitialMotion = primary(ev);
			mIsUnableToDrag = false;
			// Returning true lets the pager take the whole gesture, so a touch on a settling page
			// stops it where it is.
			if (mSettling) {
				// catch the page while it settles
				mScroller.abortAnimation();
				mSettling = false;
				mIsBeingDragged = true;
				setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
			} else {
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			float dPrimary = mOrientation == HORIZONTAL ? x - mLastMotionX : y - mLastMotionY;
			float dSecondary = mOrientation == HORIZONTAL ? y - mLastMotionY : x - mLastMotionX;
			// mLastMotion is not updated on non-drag moves, so dPrimary is measured from DOWN; a
			// child that can scroll that way keeps the gesture.
			if (dPrimary != 0 && canScroll(this, false, (int) dPrimary, (int) x, (int) y)) {
				mIsUnableToDrag = true;
				return false;
			}
			// A drag needs more than slop along the axis and more motion along it than across;
			// more than slop across instead hands the gesture to the children.
			if (Math.abs(dPrimary) > mTouchSlop && Math.abs(dPrimary) > Math.abs(dSecondary)) {
				mIsBeingDragged = true;
				mSettling = false;
				setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
				mLastMotionX = x;
				mLastMotionY = y;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			} else if (Math.abs(dSecondary) > mTouchSlop) {
				mIsUnableToDrag = true;
			}
			break;
		}
		// The tracker collects moves from DOWN, so the release velocity covers the whole gesture.
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages, touches are not consumed.
		if (mAdapter == null || mAdapter.getCount() == 0)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mInitialMotion = primary(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			// The step since the last event; positive when the finger moves toward the axis start,
			// which scrolls toward later pages.
			float delta = mOrientation == HORIZONTAL ? mLastMotionX - x : mLastMotionY - y;
			// The slop test uses the total distance from DOWN, for gestures that reach here
			// without being intercepted.
			if (!mIsBeingDragged && Math.abs(primary(ev) - mInitialMotion) > mTouchSlop) {
				mIsBeingDragged = true;
				mSettling = false;
				setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mIsBeingDragged) {
				int size = pageSize();
				// Clamped to the neighbouring pages that exist: at item 0 of 3 and 720 wide, the
				// scroll stays within 0..720.
				float lowest = Math.max(0, mCurItem - 1) * size;
				float highest = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * size;
				float pos = Math.max(lowest, Math.min(highest, scrollPos() + delta));
				scrollToPos((int) pos);
			}
			// Updated even before a drag starts, so the first dragging step moves only by the
			// latest motion.
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				// Pixels per second, capped at the system maximum; positive means the finger moved
				// toward the axis end.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				float velocity = mOrientation == HORIZONTAL ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity();
				int size = Math.max(1, pageSize());
				int pos = scrollPos();
				int totalDelta = (int) (primary(ev) - mInitialMotion);
				int target;
				// A fling needs both distance and speed and goes to the page before or after the
				// one the scroll is in; otherwise the nearest page wins. At 720 wide and scroll
				// 1000, positive velocity gives 1, negative gives 2, and a slow release gives
				// (1000 + 360) / 720 = 1.
				if (Math.abs(totalDelta) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity)
					target = velocity > 0 ? pos / size : pos / size + 1;
				else
					target = (pos + size / 2) / size;
				// Dragging must end first so onLayout does not skip its snap; the forced move
				// animates even when the page is unchanged, and a target past the end is clamped.
				endDrag();
				setCurrentItemInternal(target, true, true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				endDrag();
				// A cancelled drag animates back to the current item, which did not change during
				// the drag.
				scrollToItem(mCurItem, true);
			}
			break;
		}
		return true;
	}

	/**
	 * Clears both drag flags and releases the tracker, so the next gesture obtains a fresh one.
	 */
	private void endDrag() {
		mIsBeingDragged = false;
		mIsUnableToDrag = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
