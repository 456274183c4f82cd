/*
 * Static helpers that restyle a TextView's text with spans (underline plus colour, colour only,
 * clickable link), map a month and day to a star-sign name, and compute an age in whole years.
 * Each span helper rebuilds from the trimmed plain text, so earlier spans are dropped. start and
 * end index into the trimmed string, and a range outside it makes setSpan throw
 * IndexOutOfBoundsException.
 */
package com.lordebex.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 文本类设置工具类
 * 
 *
 */
public class TextUtil {

	/**
	 * 设置文字下划线效果
	 * 
	 * @param context
	 * @param view
	 * @param start
	 * @param end
	 * @param colorId
	 */
	public static void addUnderlineText(Context context, TextView view,
			int start, int end, int colorId) {
		// Makes the view focusable and clickable so that the underlined range looks interactive;
		// no click handling is attached here.
		view.setFocusable(true);// 设置内容可点击
		view.setClickable(true);
		String text = view.getText().toString().trim();
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
		UnderlineSpan underlineSpan = new UnderlineSpan();
		// With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the range does not take
		// on the underline.
		ssbuilder.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(context
				.getResources().getColor(colorId));
		ssbuilder.setSpan(greenSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(ssbuilder);
	}

	/**
	 * 设置文字颜色效果
	 * 
	 * @param context
	 * @param view
	 * @param start
	 * @param end
	 * @param colorId
	 */
	public static void changeColorText(Context context, TextView view,
			int start, int end, int colorId) {
		//使指定范围的文字显示不同颜色
		String text = view.getText().toString().trim();
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(context
				.getResources().getColor(colorId));
		ssbuilder.setSpan(greenSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(ssbuilder);
	}
	/**
	 * 设置文字内部链接
	 * 
	 * @param view
	 * @param start
	 * @param end
	 * @param colorId
	 * @param listener
	 */
	public static void addHyperlinks(TextView view, int start, int end,int colorId, View.OnClickListener listener){
		String text = view.getText().toString().trim();
		SpannableString sp = new SpannableString(text);
		// Span to add clickable
		sp.setSpan(new IntentSpan(listener), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Span to set text color

		sp.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(colorId)),start,end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Set formatted text to textview
		view.setText(sp);
		// Set clickable behaviour
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
     * 文本内容－功能：根据传递过来的月份和日期，返回对应的星座。
     *
     * @param month 月份
     * @param day 日期
     *
     * @return 星座名称
     */
    public static String getConstellation(int month, int day) {
        // This default covers every input that no branch matches: late December, January 1 through
        // 20, and out-of-range values such as month 13.
        String c = "魔蝎座";
        // Each branch joins the tail of one month to the head of the next, so (2,19) gives "水瓶座"
        // while (2,20) gives "双鱼座".
        if (month == 1 && day >= 21 || month == 2 && day <= 19) {
            c = "水瓶座";
        } else if (month == 2 && day >= 20 || month == 3 && day <= 20) {
            c = "双鱼座";
        } else if (month == 3 && day >= 21 || month == 4 && day <= 20) {
            c = "白羊座";
        } else if (month == 4 && day >= 21 || month == 5 && day <= 21) {
            c = "金牛座";
        } else if (month == 5 && day >= 22 || month == 6 && day <= 21) {
            c = "双子座";
        } else if (month == 6 && day >= 22 || month == 7 && day <= 22) {
            c = "巨蟹座";
        } else if (month == 7 && day >= 23 || month == 8 && day <= 23) {
            c = "狮子座";
        } else if (month == 8 && day >= 24 || month == 9 && day <= 23) {
            c = "处女座";
        } else if (month == 9 && day >= 24 || month == 10 && day <= 23) {
            c = "天秤座";
        } else if (month == 10 && day >= 24 || month == 11 && day <= 22) {
            c = "天蝎座";
        } else if (month == 11 && day >= 23 || month == 12 && day <= 21) {
            c = "射手座";
        }
        return (c);
    }
	/**
	 * 计算年龄
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static int getAge(int year, int month, int day) {
		//获得当前时间
		Calendar cal = Calendar.getInstance();
		//创建生日时间
		Calendar bcal = Calendar.getInstance();

		// Calendar months are zero-based, hence month - 1; the default lenient calendar rolls an
		// out-of-range day forward, so February 30 of a leap year becomes March 1.
		bcal.set(year, month - 1, day);

		Date birthDay = bcal.getTime();

		if (cal.before(birthDay)) {
		}
		//获得当前年份
		int yearNow = cal.get(Calendar.YEAR);
		// Adds 1 to the zero-based month so it can be compared directly with monthBirth, which is
		// converted the same way.
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DATE);
		cal.setTime(birthDay);

		//获得生日年份
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DATE);

		//获得年龄
		int age = yearNow - yearBirth;

		// Subtracts one year if the birthday has not yet come this year; with a year difference of
		// 34, current month 5 and day 10, birth month 5 and day 15 gives 33, birth month 4 keeps
		// 34, and birth month 7 gives 33.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				// monthNow==monthBirth
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				age--;
			}
		}
		return age++;
	}

}
