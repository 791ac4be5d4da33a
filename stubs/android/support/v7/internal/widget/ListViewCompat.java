// Stand-in for the appcompat-v7 internal ListViewCompat (android.support.v7.internal.widget),
// which is not available: a plain ListView that layouts can inflate.
package android.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Only a plain ListView with the two shorter constructors; the appcompat class also has a
 * three-argument constructor and its own selector drawing and child height measuring, which this
 * stub lacks.
 */
public class ListViewCompat extends ListView {
    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
