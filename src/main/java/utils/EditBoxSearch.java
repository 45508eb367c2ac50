/*
 * An EditText that clears IME_FLAG_NO_ENTER_ACTION whenever an input method connects. As a result,
 * pressing Enter fires the editor action even where that flag would otherwise be set.
 */
package utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class EditBoxSearch extends AppCompatEditText {

    public EditBoxSearch(Context context) {
        super(context);
    }
    public EditBoxSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public EditBoxSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Let the enter key trigger the IME action
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            // This runs after super has filled outAttrs, so it overrides a flag super may have
            // set, as TextView does for multi-line input.
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }



}
