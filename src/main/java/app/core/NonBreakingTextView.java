// A TextView that never breaks inside a word: when the longest word is wider than the view, the
// text is drawn smaller (down to 60 % of its size) so that word fits on one line.
package app.core;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class NonBreakingTextView extends TextView {
    private float baseSize = -1f;

    public NonBreakingTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (baseSize < 0f) {
            baseSize = getTextSize();
        }
        int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0) {
            float size = baseSize;
            float current = getTextSize();
            getPaint().setTextSize(size);
            float widest = widestWord();
            while (widest > available && size > baseSize * 0.6f) {
                size -= 1f;
                getPaint().setTextSize(size);
                widest = widestWord();
            }
            getPaint().setTextSize(current);
            if (size != current) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private float widestWord() {
        float widest = 0f;
        for (String word : getText().toString().split("\\s+")) {
            widest = Math.max(widest, getPaint().measureText(word));
        }
        return widest;
    }
}
