/*
 * Lays out every adapter row side by side, shifted left by the Scroller's current x, and redoes
 * that layout whenever the x changes. Drags move the x at once through jumpTo. Flings and scrollTo
 * start a Scroller animation that mStep advances frame by frame. Both paths end in requestLayout,
 * so onLayout is the only place children get positioned. A data-set change sets mDataChanged so
 * the next layout rebuilds every child, and onLayout also stores mMaxX, the farthest x that leaves
 * no gap at the right.
 */
package com.cyrito;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：把适配器的每一行从左到右排开，手指拖动或 scrollTo 移动，点一行触发 OnItemClickListener。
 * 滚动位置就是 getScroller() 的 getCurrX()。
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	/** True when the rows must be taken again from the adapter at the next layout. */
	public boolean mDataChanged = false;
	private ListAdapter mAdapter;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Total row width minus view width, never negative; it is set only in onLayout, so it stays 0
	 * until the first layout.
	 */
	private int mMaxX = 0;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	// 动画进行中时每帧重新排列
	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset moves currX to where the animation is now and returns false once
			// it has finished, which stops the reposting.
			if (mScroller.computeScrollOffset()) {
				requestLayout();
				postDelayed(this, 16);
			}
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any running fling where it is, so touching the list halts it.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the finger's distance since the last event and is positive when moving
				// left; the result is clamped to 0..mMaxX, so currX 100, dx 30, mMaxX 120 gives
				// 120.
				jumpTo(Math.max(0, Math.min(mMaxX, mScroller.getCurrX() + (int) dx)));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// vx is negated because a leftward swipe has negative velocity but must raise x;
				// the bounds keep the fling within 0..mMaxX.
				mScroller.fling(mScroller.getCurrX(), 0, (int) -vx, 0, 0, mMaxX, 0, 0);
				post(mStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child edges already include the scroll offset, so they compare directly with
					// the tap's x; the child index equals the adapter position because onLayout
					// adds every row in order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public Scroller getScroller() {
		return mScroller;
	}

	/** Scrolls so that the row content starts x pixels left of the view. */
	public void scrollTo(int x) {
		// Animates from the current x to x over 300 ms, so 100 to 400 gives a delta of 300; the
		// target is used as given, without the clamp that drags apply.
		mScroller.startScroll(mScroller.getCurrX(), 0, x - mScroller.getCurrX(), 0, 300);
		post(mStep);
	}

	private void jumpTo(int x) {
		// abortAnimation sets currX to the final x, so these two calls move the position
		// instantly.
		mScroller.setFinalX(x);
		mScroller.abortAnimation();
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		mDataChanged = true;
		jumpTo(0);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged || getChildCount() != mAdapter.getCount()) {
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No convert view is passed, so every rebuild creates fresh row views.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
			}
			mDataChanged = false;
		}
		int x = -mScroller.getCurrX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// After the loop x is the total width minus currX, so adding currX back gives the total;
		// for example, 8 rows of 150 in a 600-wide view give mMaxX 600.
		mMaxX = Math.max(0, x + mScroller.getCurrX() - (right - left));
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
