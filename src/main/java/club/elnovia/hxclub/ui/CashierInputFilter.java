package club.elnovia.hxclub.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义InputFilter，过滤输入框的特殊符号
 */

public class CashierInputFilter implements InputFilter {
    Pattern mPattern;

    private static final int POINTER_LENGTH = 2;
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    private static final int MAX_VALUE = Integer.MAX_VALUE;

    public CashierInputFilter() {
        // The whole source must match: only digits and at most one dot.
        mPattern = Pattern.compile("[0-9]*\\.?[0-9]*");
    }

    /**
     * @param source 即将输入的字符
     * @param start  将要输入的字符（包含source）开始位置
     * @param end    将要输入的字符（包含source）结束位置
     * @param dest   已经存在的字符
     * @param dstart 将要输入字符放置的开始位置
     * @param dend   将要输入的字符放置的结束位置
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 已经存在的（不含将被替换的选中部分）
        String destText = dest.subSequence(0, dstart) + "" + dest.subSequence(dend, dest.length());
        // 需要输入的
        String sourceText = source.toString();

        // An empty source is a deletion; returning "" lets it happen.
        if (TextUtils.isEmpty(sourceText)) return "";

        Matcher matcher = mPattern.matcher(source);

        // 已经存在小数点的情况下，只能输入数字
        // 保留两位小数
        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (sourceText.contains(POINTER)) { // 只能输入一个小数点
                    return "";
                }

                // 小数点后面保留两位
                int index = destText.indexOf(POINTER);
                // Counts the digits between the dot and the edit point. E.g. "12.3" with the dot
                // at 2 and dstart 4 gives 2, so the edit is allowed; "12.34" with dstart 5 gives 3,
                // so it is rejected.
                int length = dstart - index;
                if (length > POINTER_LENGTH) {
                    // Returning the replaced span unchanged cancels the edit.
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            // 没有输入小数点的情况下，只能输入小数点和数字；但是首位不能输入小数点
            if (!matcher.matches()) {
                return "";
            } else {
                if (POINTER.equals(source.toString()) && TextUtils.isEmpty(destText)) { // 首位不能输入小数点
                    return "";
                }

                // With "0" already typed only a dot may follow, so "0.5" can be entered but "05"
                // cannot.
                if (!POINTER.equals(source.toString()) && ZERO.equals(destText)) { // 不输入小数点时，首位不能为0
                    return "";
                }
            }
        }

        // 数字不能大于最大金额
        double sumText = Double.parseDouble(destText.substring(0, dstart) + sourceText + destText.substring(dstart));
        if (sumText > MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }

        return sourceText;
    }
}
