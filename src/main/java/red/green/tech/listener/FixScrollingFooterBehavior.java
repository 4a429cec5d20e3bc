/*
 * Coordinator behavior for a scrolling view beneath an app bar. Besides the base positioning, it
 * keeps the view's bottom padding equal to the app bar's remaining scroll range plus its top
 * offset, so the bottom of the content stays reachable as the bar collapses.
 */
package red.green.tech.listener;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() {
        super();
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Space still taken by the app bar, used as bottom padding so the footer stays visible
    private int computeScrollOffset(AppBarLayout appBarLayout) {
        return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The first dependency is cached, and later calls measure that cached bar even if another
        // dependency is passed.
        if (appBarLayout == null) {
            appBarLayout = (AppBarLayout) dependency;
        }
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        int offset = computeScrollOffset(appBarLayout);
        // Padding is set only when it differs, which avoids a relayout on every change. For
        // example, a range of 150 with top -50 gives 100, and when fully collapsed (top -150) it
        // gives 0.
        boolean paddingChanged = offset != child.getPaddingBottom();
        if (paddingChanged) {
            changed = true;
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), offset);
            child.requestLayout();
        }
        // True if the base behavior moved the child or the padding changed.
        return changed;
    }
}
