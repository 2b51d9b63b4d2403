package com.velnetix.yuai.ui.view.whell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 滚轮控件的基类: 保存选中的位置, 选中改变时通知监听者
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	/** 当前选中的数据位置, 没有数据时为 -1 */
	protected int selectedPosition = -1;

	private OnItemSelectedListener onItemSelectedListener;

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	/** 选中位置对应的子控件 */
	public abstract View getSelectedView();

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	/** 通知监听者当前的选中项 */
	protected void fireOnSelected() {
		if (onItemSelectedListener == null) {
			return;
		}
		View view = getSelectedView();
		if (selectedPosition >= 0 && view != null) {
			onItemSelectedListener.onItemSelected(this, view, selectedPosition, getAdapter().getItemId(selectedPosition));
		} else {
			onItemSelectedListener.onNothingSelected(this);
		}
	}
}
