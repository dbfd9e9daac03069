/*
 * Stand-in for the TextFieldBoxes library's TextFieldBoxes view: a plain container that holds its
 * ExtendedEditText child. The layouts only place it around the edit text, and the code uses it as
 * a view type only.
 */
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextFieldBoxes extends FrameLayout {

    public TextFieldBoxes(Context context) {
        super(context);
    }

    public TextFieldBoxes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFieldBoxes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
