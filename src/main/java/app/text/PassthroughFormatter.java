/*
 * Returns whatever string it is given, null included, unchanged.
 */
package app.text;

import androidx.annotation.Nullable;

/**
 * 传递型格式化器，输入什么就输出什么
 *
 */
public class PassthroughFormatter {

    @Nullable
    public String passThrough(@Nullable String input) {
        return input;
    }
}
