package com.velnetix.yuai.ui.view.whell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动、可快速滑动的竖直画廊: 选中行排在中间, 上下各显示几行, 可设置首尾循环。
 * 子控件的 tag 为它在本控件中的下标。
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

	/** 默认行高(dip), 在行未测量前使用 */
	private static final int DEFAULT_ROW_DIP = 50;

	private SpinnerAdapter adapter;
	private boolean scrollCycle = false;
	private float unselectedAlpha = 1f;
	/** 选中行上下各显示的行数 */
	private int sideRows = 2;
	/** 选中行在子控件中的下标 */
	private int selectedChildIndex = -1;
	/** 拖动中的偏移量(像素) */
	private int scrollOffset = 0;
	private float lastY;
	private int downPosition;
	private VelocityTracker velocityTracker;
	private final List<View> recycledViews = new ArrayList<View>();

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		this.adapter = adapter;
		selectedPosition = adapter != null && adapter.getCount() > 0 ? 0 : -1;
		scrollOffset = 0;
		fillRows();
	}

	/** 首尾是否循环滚动 */
	public void setScrollCycle(boolean scrollCycle) {
		this.scrollCycle = scrollCycle;
		fillRows();
	}

	/** 未选中行的透明度 */
	public void setUnselectedAlpha(float unselectedAlpha) {
		this.unselectedAlpha = unselectedAlpha;
		applyAlpha();
	}

	public void setSelection(int position, boolean animate) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		selectedPosition = normalize(position);
		scrollOffset = 0;
		fillRows();
		fireOnSelected();
	}

	@Override
	public View getSelectedView() {
		if (selectedChildIndex >= 0 && selectedChildIndex < getChildCount()) {
			return getChildAt(selectedChildIndex);
		}
		return null;
	}

	/** 位置超出范围时, 循环模式下绕回, 否则取最近的一端 */
	private int normalize(int position) {
		int count = adapter.getCount();
		if (scrollCycle) {
			return ((position % count) + count) % count;
		}
		return Math.max(0, Math.min(count - 1, position));
	}

	/** 按当前选中位置重新生成选中行及上下各 sideRows 行 */
	private void fillRows() {
		for (int i = 0; i < getChildCount(); i++) {
			recycledViews.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		selectedChildIndex = -1;
		if (adapter != null && selectedPosition >= 0) {
			int count = adapter.getCount();
			for (int offset = -sideRows; offset <= sideRows; offset++) {
				int position = selectedPosition + offset;
				if (scrollCycle) {
					if (count <= 2 * sideRows && offset != 0 && normalize(position) == selectedPosition) {
						continue;
					}
					position = normalize(position);
				} else if (position < 0 || position >= count) {
					continue;
				}
				View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
				View child = adapter.getView(position, convertView, this);
				android.view.ViewGroup.LayoutParams params = child.getLayoutParams();
				addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
				child.setTag(String.valueOf(getChildCount() - 1));
				if (offset == 0) {
					selectedChildIndex = getChildCount() - 1;
				}
			}
		}
		recycledViews.clear();
		applyAlpha();
		requestLayout();
		invalidate();
	}

	private void applyAlpha() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(i == selectedChildIndex ? 1f : unselectedAlpha);
		}
	}

	private int rowHeight() {
		View selected = getSelectedView();
		if (selected != null && selected.getHeight() > 0) {
			return selected.getHeight();
		}
		if (selected != null && selected.getLayoutParams() != null && selected.getLayoutParams().height > 0) {
			return selected.getLayoutParams().height;
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ROW_DIP,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int height = child.getLayoutParams().height;
			int heightSpec = height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			total += child.getMeasuredHeight();
		}
		setMeasuredDimension(width, resolveSize(total, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int rows = Math.max(1, h / rowHeight());
		int side = rows / 2 + 1;
		if (side != sideRows) {
			sideRows = side;
			post(new Runnable() {
				@Override
				public void run() {
					fillRows();
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View selected = getSelectedView();
		if (selected == null) {
			return;
		}
		int width = r - l;
		int top = (b - t - selected.getMeasuredHeight()) / 2 + scrollOffset;
		for (int i = selectedChildIndex - 1; i >= 0; i--) {
			top -= getChildAt(i).getMeasuredHeight();
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, top, width, top + child.getMeasuredHeight());
			top += child.getMeasuredHeight();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || selectedPosition < 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			downPosition = selectedPosition;
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += (int) (event.getY() - lastY);
			lastY = event.getY();
			int row = rowHeight();
			// 手指向下拖动显示上面的行, 选中位置减小
			while (scrollOffset > row / 2 && canMove(-1)) {
				scrollOffset -= row;
				moveSelection(-1);
			}
			while (scrollOffset < -row / 2 && canMove(1)) {
				scrollOffset += row;
				moveSelection(1);
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			// 快速滑动: 每秒滑过的行数的四分之一作为惯性行数
			int flingRows = Math.round(-velocityTracker.getYVelocity() / rowHeight() / 4);
			velocityTracker.recycle();
			velocityTracker = null;
			for (int step = Integer.signum(flingRows); flingRows != 0 && canMove(step); flingRows -= step) {
				moveSelection(step);
			}
			scrollOffset = 0;
			requestLayout();
			if (selectedPosition != downPosition) {
				fireOnSelected();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean canMove(int step) {
		int next = selectedPosition + step;
		return scrollCycle || next >= 0 && next < adapter.getCount();
	}

	private void moveSelection(int step) {
		selectedPosition = normalize(selectedPosition + step);
		fillRows();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public static class LayoutParams extends android.view.ViewGroup.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
