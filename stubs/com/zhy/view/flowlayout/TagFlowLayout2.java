/*
 * Stand-in for hongyangAndroid's FlowLayout library (see FlowLayout): the tag layout under
 * the second name that the search screen's layout uses.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class TagFlowLayout2 extends TagFlowLayout {

    public TagFlowLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
