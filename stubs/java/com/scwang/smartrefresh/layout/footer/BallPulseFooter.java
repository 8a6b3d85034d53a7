// Stand-in for SmartRefreshLayout 1.1.0 BallPulseFooter: a small progress indicator.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class BallPulseFooter extends ProgressBar implements RefreshFooter {
    public BallPulseFooter(Context context) { this(context, null); }
    public BallPulseFooter(Context context, AttributeSet attrs) { super(context, attrs, android.R.attr.progressBarStyleSmall); }
    @Override public View getView() { return this; }
}
