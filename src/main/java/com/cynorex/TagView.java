/*
 * Shows a tag as a point icon beside a label that switches between read-only text and an inline
 * editor, backed by a PhotoTag it keeps updating. The constructor normalizes the stored direction
 * code, inflates the layout, then init fills in the comment text and calls changeDirection, which
 * places the point and label background for the corner the code names. The direction setters write
 * the code into the PhotoTag and rerun changeDirection, so the data object holds the direction.
 * Fade animations show the view, and the end of the hiding fade removes it from its parent.
 */
package com.cynorex;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorex.model.PhotoTag;

import java.lang.reflect.Field;

/**
 * 标签
 */
@TargetApi(16)
public class TagView extends LinearLayout implements TextView.OnEditorActionListener, View.OnClickListener,
		Animation.AnimationListener {

	/** 标签的状态 */
	public static enum Status {
		/**
		 * Normal shows the TextView, Edit shows the EditText with the keyboard; setStatus swaps
		 * between them.
		 */
		Normal, Edit;
	}

	/**
	 * 标签的方向
	 */
	public static enum Direction {
		/**
		 * 左1
		 */
		Left(1),
		/**
		 * 上10
		 */
		Top(10),
		/**
		 * 右100
		 */
		Right(100),
		/**
		 * bottom 底1000
		 */
		Bottom(1000),
		/**
		 * leftTop 左上 1+10=11
		 */
		LeftTop(Left.getValue() + Top.getValue()),
		/** 右上 100+10=110 */
		RightTop(Right.getValue() + Top.getValue()),
		/** 左底 1+1000=1001 */
		LeftBottom(Left.getValue() + Bottom.getValue()),
		/** 右底 100+1000=1100 */
		RightBottom(Right.getValue() + Bottom.getValue());
		/**
		 * Each single side uses its own decimal digit, so any sum of one horizontal and one
		 * vertical side gives a distinct code.
		 */
		private int value = 0;

		private Direction(int value) {
			this.value = value;
		}

		/**
		 * Overloads the generated valueOf(String). Any code outside the eight listed ones, such as
		 * 0 or 20, maps to LeftTop, so this never returns null.
		 */
		public static Direction valueOf(int value) {
			switch (value) {
			case 1:
				return Left;
			case 10:
				return Top;
			case 100:
				return Right;
			case 1000:
				return Bottom;
			case 11:
				return LeftTop;
			case 110:
				return RightTop;
			case 1001:
				return LeftBottom;
			case 1100:
				return RightBottom;
			default:
				return LeftTop;
			}
		}

		public int getValue() {
			return value;
		}
	}

	public static final int AnimationTime = 1000;
	public static final int TopAnimationTime = 1000;
	private static final int ViewWidth = 120;
	private static final int ViewHeight = 60;

	private ImageView ivPointLeft;
	private ImageView ivPointRight;
	private View loLabel;
	private TextView tvPictureTagLabel;
	private EditText etPictureTagLabel;
	private Animation alphaShowAfterDismiss = new AlphaAnimation(0, 1);
	private Animation alphaShow = new AlphaAnimation(0, 1);
	private Animation alphaHiden = new AlphaAnimation(1, 0);
	private Context context;

	private InputMethodManager imm;
	private PhotoTag data;
	/**
	 * Horizontal and vertical halves of the current direction, recomputed by changeDirection and
	 * combined again by the two half setters.
	 */
	private Direction directionLR = Direction.Left;
	private Direction directionTB = Direction.Top;
	private int bgLabelLeftTop;
	private int bgLabelLeftBottom;
	private int bgLabelRightTop;
	private int bgLabelRightBottom;
	private TagViewClickListener pinsListener;

	public TagView(Context context, PhotoTag data) {
		super(context);
		this.context = context;
		this.data = data;

		// Rewrites an unknown stored code as 11 (LeftTop) before any view code reads it, so the
		// resource names built later use one of the eight codes.
		this.data.setDirection(Direction.valueOf(data.getDirection()).getValue());

		initViews();
		init();
		initEvents();
	}

	protected void initViews() {
		LayoutInflater.from(context).inflate(R.layout.cynorex_tagview, this, true);
		ivPointLeft = (ImageView) findViewById(R.id.ivPointLeft);
		ivPointRight = (ImageView) findViewById(R.id.ivPointRight);
		tvPictureTagLabel = (TextView) findViewById(R.id.tvPictureTagLabel);
		etPictureTagLabel = (EditText) findViewById(R.id.etPictureTagLabel);
		loLabel = findViewById(R.id.loLabel);
		initBg();
	}

	protected void init() {
		alphaShowAfterDismiss.setDuration(AnimationTime);
		alphaShow.setDuration(AnimationTime);
		alphaHiden.setDuration(AnimationTime);
		tvPictureTagLabel.setText(data.getComment());
		etPictureTagLabel.setText(data.getComment());
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		changeDirection();
	}

	protected void initEvents() {
		etPictureTagLabel.setOnEditorActionListener(this);
		alphaShowAfterDismiss.setAnimationListener(this);
		alphaHiden.setAnimationListener(this);
		this.setOnClickListener(this);
		this.setFocusable(true);
	}

	private void initBg() {
		// 默认
		bgLabelLeftTop = R.drawable.bg_tagview_label_lt;
		bgLabelLeftBottom = R.drawable.bg_tagview_label_lb;
		bgLabelRightTop = R.drawable.bg_tagview_label_rt;
		bgLabelRightBottom = R.drawable.bg_tagview_label_rb;
	}

	/**
	 * 切换状态
	 */
	public void setStatus(Status status) {
		// Normal copies the edited text into the TextView but does not store it in data;
		// onEditorAction and getData do that.
		switch (status) {
		case Normal:
			tvPictureTagLabel.setVisibility(View.VISIBLE);
			etPictureTagLabel.clearFocus();
			tvPictureTagLabel.setText(etPictureTagLabel.getText());
			etPictureTagLabel.setVisibility(View.GONE);
			// The window token comes from the EditText, so it must still be attached for the
			// keyboard to hide.
			imm.hideSoftInputFromWindow(etPictureTagLabel.getWindowToken(), 0);
			break;
		case Edit:
			tvPictureTagLabel.setVisibility(View.GONE);
			etPictureTagLabel.setVisibility(View.VISIBLE);
			etPictureTagLabel.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		}
	}

	/**
	 * 软键盘相关事件
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Handles every editor action id alike, and returning true consumes the action.
		setStatus(Status.Normal);
		data.setComment(v.getText().toString());
		return true;
	}

	/**
	 * 根据权重显示
	 * */
	public void changePointImageByWeight(int weight) {
		// 0 1 2 3 4 5
		// 1 2 3 4 5 6
		int id = getResId("ic_tagview_point_" + (weight + 1), R.drawable.ic_tagview_point_0);
		ivPointLeft.setImageResource(id);
		ivPointRight.setImageResource(id);
	}

	public void changLabelBackground(int weight) {
		// The fallback is the weight-0 background for the same direction, or pins_0_11 if that is
		// missing too; with direction 1 (Left) there is no pins_0_1, so pins_0_11 is used.
		int defaultIcon = getResId("bg_tagview_label_pins_0_"
				+ data.getDirection(),
				R.drawable.bg_tagview_label_pins_0_11);
		// With weight 2 and direction 1100, this looks up bg_tagview_label_pins_3_1100.
		int id = getResId("bg_tagview_label_pins_" + (weight + 1) + "_"
				+ data.getDirection(), defaultIcon);
		loLabel.setBackgroundResource(id);
	}

	private void changebgLabel() {
		// Only the four corner codes pick a background; single-side codes leave the current one in
		// place.
		switch (Direction.valueOf(data.getDirection())) {
		case LeftTop:
			loLabel.setBackgroundResource(bgLabelLeftTop);
			break;
		case RightTop:
			loLabel.setBackgroundResource(bgLabelRightTop);
			break;
		case LeftBottom:
			loLabel.setBackgroundResource(bgLabelLeftBottom);
			break;
		case RightBottom:
			loLabel.setBackgroundResource(bgLabelRightBottom);
			break;
		default:
			break;
		}
	}

	private void changeDirection() {
		// 设置方向图标
		if (Direction.valueOf(data.getDirection()) == null) {
			return;
		}
		// The two halves follow the direction data holds, e.g. 1100 gives Right and Bottom.
		directionLR = data.getDirection() % Direction.Bottom.getValue() >= Direction.Right.getValue() ? Direction.Right : Direction.Left;
		// For 1001: 1001 % 1000 = 1, which is below 100, so Left; 1001 is at least 1000, so
		// Bottom.
		directionTB = data.getDirection() >= Direction.Bottom.getValue() ? Direction.Bottom : Direction.Top;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Single-side codes reach the default branch and leave both point icons as they were.
		switch (Direction.valueOf(data.getDirection())) {
		case LeftTop:
			lp.gravity = Gravity.TOP;

			ivPointLeft.setLayoutParams(lp);
			ivPointLeft.setVisibility(View.VISIBLE);
			ivPointRight.setVisibility(View.GONE);
			break;
		case RightTop:
			lp.gravity = Gravity.TOP;
			ivPointRight.setLayoutParams(lp);
			ivPointLeft.setVisibility(View.GONE);
			ivPointRight.setVisibility(View.VISIBLE);
			break;
		case LeftBottom:
			lp.gravity = Gravity.BOTTOM;
			ivPointLeft.setLayoutParams(lp);
			ivPointLeft.setVisibility(View.VISIBLE);
			ivPointRight.setVisibility(View.GONE);
			break;
		case RightBottom:
			lp.gravity = Gravity.BOTTOM;
			ivPointRight.setLayoutParams(lp);
			ivPointLeft.setVisibility(View.GONE);
			ivPointRight.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		invalidate();
		changebgLabel();
	}

	public Direction getDirection() {
		return Direction.valueOf(data.getDirection());
	}

	public void setDirection(Direction direction) {
		data.setDirection(direction.getValue());
		changeDirection();
	}

	public Direction getDirectionLR() {
		return directionLR;
	}

	public void setDirectionLR(Direction directionLR) {
		// The halves are compared by value. Passing a vertical side here, such as Top, gives 10 +
		// 10 = 20, which valueOf maps to LeftTop.
		if (directionLR == null || this.directionLR.getValue() == directionLR.getValue()) {
			return;// 相同的方向不做处理
		}
		this.directionLR = directionLR;
		// Combines both halves, for example Right 100 + Bottom 1000 = 1100, which gives
		// RightBottom. The two fields follow the direction data holds (see changeDirection).
		setDirection(Direction.valueOf(directionLR.getValue() + directionTB.getValue()));
	}

	public Direction getDirectionTB() {
		return directionTB;
	}

	public void setDirectionTB(Direction directionTB) {
		if (directionTB == null || this.directionTB.getValue() == directionTB.getValue()) {
			return;// 相同的方向不做处理
		}
		this.directionTB = directionTB;
		// setDirection calls changeDirection, which recomputes both halves from the stored code.
		setDirection(Direction.valueOf(directionLR.getValue() + directionTB.getValue()));
	}

	/**
	 * 获取view 固定宽度
	 */
	public static int getViewWidth() {
		return ViewWidth;
	}

	/**
	 * 获取view 固定高度
	 */
	public static int getViewHeight() {
		return ViewHeight;
	}

	/**
	 * 按名称获取drawable资源id
	 * 
	 * @param variableName
	 *            决议获取的变量名
	 * @param defaultIcon
	 *            获取失败时返回的默认值
	 * */
	public int getResId(String variableName, int defaultIcon) {
		try {
			// Reads a static R.drawable field by name; getInt ignores its object argument for
			// static fields. Any exception, such as an unknown name, returns defaultIcon.
			Field f = R.drawable.class.getDeclaredField(variableName);
			return f.getInt(f);
		} catch (Exception e) {
			return defaultIcon;
		}
	}

	@Override
	public void onClick(View v) {
		// Passes data as it is; unlike getData, it does not refresh position or comment first.
		if (pinsListener != null) {
			pinsListener.onTagViewClick(data);
		}
	}

	/** 显示 */
	public void show() {
		this.setVisibility(View.VISIBLE);
		// alphaShow has no listener, so the view stays visible after this fade.
		this.startAnimation(alphaShow);
	}

	/** 出现后隐藏 */
	public void showAfterDissmiss() {
		this.setVisibility(View.VISIBLE);
		// When this fade ends, onAnimationEnd starts alphaHiden, and the end of that fade removes
		// the view.
		this.startAnimation(alphaShowAfterDismiss);

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only alphaShowAfterDismiss and alphaHiden have this listener, so the else branch runs
		// only after the hiding fade.
		if (animation == alphaShowAfterDismiss) {
			this.startAnimation(alphaHiden);
		} else {
			try {
				((ViewGroup) this.getParent()).removeView(this);
			} catch (NullPointerException e) {

			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public TagViewClickListener getPinsListener() {
		return pinsListener;
	}

	public void setPinsListener(TagViewClickListener pinsListener) {
		this.pinsListener = pinsListener;
	}

	/** 获取数据 */
	public PhotoTag getData() {
		// Copies the current layout position and edited text into the same PhotoTag before
		// returning it.
		data.setX(TagView.this.getLeft());
		data.setY(TagView.this.getTop());
		data.setComment(etPictureTagLabel.getText().toString());
		return data;
	}
}
