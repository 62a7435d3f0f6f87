/*
 * Shows text in the bundled Roboto-Bold font: each of the three standard constructors lets
 * TextView set itself up, then loads the face from the app's assets. Unlike TextViewRobotoMedium,
 * it loads the font even in the layout editor.
 */
package baid.gcba.com.loginbaid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRobotoBold extends TextView {

    public TextViewRobotoBold(Context context) {
        super(context);
        // Each instance creates a fresh Typeface from assets, since nothing is cached.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf"));
    }

    public TextViewRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf"));
    }

    public TextViewRobotoBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf"));
    }

}
