/*
 * Stand-in for the TextFieldBoxes library's ExtendedEditText: a plain edit text. The code calls
 * only EditText methods on it (listeners, length, IME options, data-binding text).
 */
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class ExtendedEditText extends AppCompatEditText {

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
