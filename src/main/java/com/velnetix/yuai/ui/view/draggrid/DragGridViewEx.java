package com.velnetix.yuai.ui.view.draggrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.ui.adapter.DragAdapter;

/**
 * Grid whose cells can be dragged to a new place. Press a cell, hold it briefly (less than a long
 * press, which the screen keeps for its menu) and move: a picture of the cell's drag view
 * (setDragImageId) follows the finger while the cell itself is hidden (DragAdapter flag 1). On
 * release over another cell the item moves there with DragAdapter.swap, which reports the change;
 * reFlag then shows every cell again.
 */
public class DragGridViewEx extends GridView {

	/** Hold time before a move drags the cell instead of scrolling the grid. */
	private static final int DRAG_DELAY = 150;
	private static final int HIDDEN_FLAG = 1;

	private final int touchSlop;
	private final int longPressTimeout;
	private final Paint dragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int dragImageId = 0;

	private int downX, downY;
	private long downTime;
	private int downPosition = INVALID_POSITION;

	private boolean dragging = false;
	private int startPosition;
	private Bitmap dragBitmap;
	private int dragX, dragY;
	private int touchOffsetX, touchOffsetY;

	public DragGridViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
		dragPaint.setAlpha(200);
	}

	/** The id of the view inside a cell whose picture is dragged; 0 drags the whole cell. */
	public void setDragImageId(int dragImageId) {
		this.dragImageId = dragImageId;
	}

	private DragAdapter getDragAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof DragAdapter ? (DragAdapter) adapter : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			downTime = ev.getEventTime();
			downPosition = pointToPosition(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				moveDrag(x, y);
				return true;
			}
			long held = ev.getEventTime() - downTime;
			if (downPosition != INVALID_POSITION && held >= DRAG_DELAY && held < longPressTimeout
					&& Math.hypot(x - downX, y - downY) > touchSlop && startDrag(downPosition)) {
				// The grid forgets the press (no click, no long press, no scroll).
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				moveDrag(x, y);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				stopDrag(pointToPosition(x, y));
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				stopDrag(INVALID_POSITION);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean startDrag(int position) {
		DragAdapter adapter = getDragAdapter();
		View cell = getChildAt(position - getFirstVisiblePosition());
		if (adapter == null || cell == null || adapter.getItem(position) == null) {
			return false;
		}
		View image = dragImageId != 0 ? cell.findViewById(dragImageId) : null;
		if (image == null) {
			image = cell;
		}
		if (image.getWidth() <= 0 || image.getHeight() <= 0) {
			return false;
		}
		dragBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(dragBitmap));

		// Where the finger holds the picture.
		int left = cell.getLeft(), top = cell.getTop();
		for (View v = image; v != cell && v.getParent() instanceof View; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		touchOffsetX = downX - left;
		touchOffsetY = downY - top;

		dragging = true;
		startPosition = position;
		adapter.setFlag(position, HIDDEN_FLAG);
		return true;
	}

	private void moveDrag(int x, int y) {
		dragX = x;
		dragY = y;
		// Near the top or bottom edge the grid scrolls to bring more cells in reach.
		int edge = getHeight() / 8;
		if (y < edge) {
			smoothScrollBy(-edge / 4, 0);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 4, 0);
		}
		invalidate();
	}

	private void stopDrag(int dropPosition) {
		dragging = false;
		DragAdapter adapter = getDragAdapter();
		if (adapter != null) {
			if (dropPosition != INVALID_POSITION && dropPosition != startPosition
					&& adapter.getItem(dropPosition) != null) {
				adapter.swap(startPosition, dropPosition);
			}
			adapter.reFlag();
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		DragAdapter adapter = getDragAdapter();
		if (dragging && adapter != null) {
			JsonLookUserInfoBean.GalleryInfo info = adapter.getItem(getFirstVisiblePosition() + indexOfChild(child));
			if (info != null && info.flag == HIDDEN_FLAG) {
				return false;
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, dragX - touchOffsetX, dragY - touchOffsetY, dragPaint);
		}
	}
}
