/*
 * Helpers that put text into a TextView. Two of them colour a character range with spans, and one
 * also makes that range bold. Two hide the view when CommonUtils.isAvailable rejects the string,
 * and one reads a raw resource into a string.
 */
package club.elnovia.hxclub.util.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文本对象类
 * 
 * 
 */
public class TextUtil
{
	/**
	 * 设置textview的字体颜色
	 * 
	 * @param string
	 *            原始的字符串
	 * @param start
	 *            模糊字体的起始字符
	 * @param end
	 *            模糊字体的结束字符，即从start到end字符之间的即为非高亮字符
	 * @param color
	 *            改变后的字体颜色
	 */
	public static void setText(TextView textView, String string, int start, int end, int color) {
		// The range is end-exclusive: for "abcdef" with start 1 and end 3, only "bc" is coloured.
		// If start is not below end, or end is past the string, the plain text is set without
		// spans.
		if (start < end && end <= string.length()) {
			SpannableStringBuilder builder = new SpannableStringBuilder(string);

			// textview 非高亮部分
			ForegroundColorSpan graySpan = new ForegroundColorSpan(color);

			builder.setSpan(graySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(builder);
		} else {
			textView.setText(string);
		}
	}

	public static void setBoldText(TextView textView, String string, int start, int end, int color) {
		if (start < end && end <= string.length()) {
			SpannableStringBuilder builder = new SpannableStringBuilder(string);

			// textview 非高亮部分
			ForegroundColorSpan graySpan = new ForegroundColorSpan(color);

			// Bold and colour cover the same start to end range, so that range is both bold and
			// coloured.
			builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // bold
			builder.setSpan(graySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(builder);
		} else {
			textView.setText(string);
		}
	}

	/**
	 * 从raw资源中读文本
	 */
	public static String readTextFromSDcard(Context context, int rawId) {
		// Every line read gets "\n" appended, so CRLF line ends become LF. If an IOException
		// happens mid-read, the text read so far is returned.
		InputStream in = context.getResources().openRawResource(rawId);
		// 读取文件
		InputStreamReader inputStreamReader = new InputStreamReader(in);
		BufferedReader bufferreader = new BufferedReader(inputStreamReader);
		String line;
		StringBuffer stringBuffer = new StringBuffer("");
		try {
			while ((line = bufferreader.readLine()) != null) {
				stringBuffer.append(line);
				stringBuffer.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the BufferedReader also closes the wrapped reader and the raw stream.
				bufferreader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * GONE rather than INVISIBLE, so an unavailable string takes no layout space.
	 */
	public static void setText(TextView textView, String str) {
		if (CommonUtils.isAvailable(str)) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(str);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	public static void setText(TextView textView, String str, String appendStr) {
		if (CommonUtils.isAvailable(str)) {
			textView.setVisibility(View.VISIBLE);
			// appendStr goes in front as a prefix: str "123" with appendStr "Tel: " shows "Tel:
			// 123".
			textView.setText(appendStr + str);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

}
