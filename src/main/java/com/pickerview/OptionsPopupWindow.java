/*
 * Shows a bottom popup with one or two NumberPicker columns and reports the chosen indexes when
 * its confirm text is tapped. setPicker loads the columns through setValues and decides whether
 * the second column follows the first; while linkage is on, picker1's change listener then reloads
 * picker2 from the stored options2 list. The confirm click reads both pickers, passes 0 for a
 * hidden second column and for the unused third index, and then dismisses the window.
 */
package com.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项选择器：一列，或两列联动（第二列随第一列的选中项变化）。点“确定”回调选中的下标并关闭。
 */
public class OptionsPopupWindow extends PopupWindow {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker picker1;
	private final NumberPicker picker2;
	/**
	 * Second-column lists, one per first-column index when linkage is on; kept so the change
	 * listener can swap picker2's values later.
	 */
	private ArrayList<ArrayList<String>> options2;
	/**
	 * True only when setPicker asked for linkage and also got a non-null options2.
	 */
	private boolean linkage;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Context context) {
		super(context);
		float dp = context.getResources().getDisplayMetrics().density;

		TextView btnSubmit = new TextView(context);
		btnSubmit.setText("确定");
		btnSubmit.setTextSize(16);
		btnSubmit.setGravity(Gravity.CENTER);
		// Sizes are given in dp and scaled by density: at density 2 the 16 dp side padding becomes
		// 32 px and the 44 dp row 88 px.
		btnSubmit.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with options1 [A, B], linked options2 [[a1], [b1, b2]] and B then b2
				// chosen, the listener gets (1, 1, 0); with picker2 hidden it would get (1, 0, 0).
				if (optionsSelectListener != null) {
					optionsSelectListener.onOptionsSelect(picker1.getValue(),
							picker2.getVisibility() == View.VISIBLE ? picker2.getValue() : 0, 0);
				}
				dismiss();
			}
		});

		picker1 = newPicker(context);
		picker2 = newPicker(context);
		// Stays hidden until setPicker gets a non-empty options2; a GONE view takes no share of
		// the weighted row, so picker1 then spans the full width.
		picker2.setVisibility(View.GONE);
		picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// options2.get(newVal) needs a list for every first-column index; the reload also
				// resets picker2 to index 0.
				if (linkage) {
					setValues(picker2, options2.get(newVal));
				}
			}
		});

		LinearLayout pickers = new LinearLayout(context);
		pickers.addView(picker1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		pickers.addView(picker2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * dp));
		submitParams.gravity = Gravity.END;
		root.addView(btnSubmit, submitParams);
		root.addView(pickers);

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private static NumberPicker newPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		// 只能滚动选择，不弹出输入法
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return picker;
	}

	/** 换成 values 这组选项，选中第一个 */
	private static void setValues(NumberPicker picker, List<String> values) {
		// Labels are cleared before the range changes, so the picker never looks up a label past
		// the end of the old, possibly shorter array.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// An empty list still gives the range 0..0 with no labels, so the picker holds the single
		// value 0.
		picker.setMaxValue(Math.max(0, values.size() - 1));
		picker.setDisplayedValues(values.isEmpty() ? null : values.toArray(new String[0]));
		picker.setValue(0);
	}

	/** 单列选项 */
	public void setPicker(ArrayList<String> options1) {
		setPicker(options1, null, false);
	}

	/**
	 * 两列选项；linkage 为 true 时第二列显示 options2.get(第一列选中下标)，否则显示 options2.get(0)。
	 */
	public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2, boolean linkage) {
		this.options2 = options2;
		this.linkage = linkage && options2 != null;
		// setValue inside setValues does not fire the change listener, so picker2 is loaded from
		// options2.get(0) explicitly below instead of through linkage.
		setValues(picker1, options1);
		if (options2 == null || options2.isEmpty()) {
			picker2.setVisibility(View.GONE);
		} else {
			picker2.setVisibility(View.VISIBLE);
			setValues(picker2, options2.get(0));
		}
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}
}
