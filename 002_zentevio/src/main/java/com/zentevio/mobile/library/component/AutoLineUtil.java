/*
 * Lays provider-supplied views into wrapping rows inside a container, using inflated LinearLayout
 * rows as a flow layout. refresh clears the container, then for each index asks the provider for a
 * view, appends it to the newest row and sums that row's widths. When the sum reaches the
 * container's measured width, the view moves to a fresh row. The provider's finish() runs after
 * the last index.
 */
package com.zentevio.mobile.library.component;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AutoLineUtil {
    /**
     * getItemView receives the row the view will join, and must return a view without a parent,
     * because refresh adds it itself; returning null stops the pass.
     */
    public interface AutoLineInfoProveder {
        View getItemView(int index, ViewGroup root);

        void finish();
    }

    public static void refresh(final Context context, final ViewGroup root, final int rowLinearLayout,final  int itemsCount,
            final AutoLineInfoProveder autoLineInfoProveder) {
        // Posted so the work runs after the container is laid out; before that its measured width
        // is 0, and every item would pass the overflow test.
        root.post(new Runnable() {
            @Override
            public void run() {
                // Rows live only for this pass; removeAllViews discards those from an earlier
                // refresh, so each call rebuilds from scratch.
                List<LinearLayout> rows = new ArrayList<LinearLayout>();
                root.removeAllViews();
                for (int i = 0; i < itemsCount; i++) {
                    int curRowWidth = 0;
                    LinearLayout layout = null;
                    if (rows.size() < 1) {
                        layout = (LinearLayout) LayoutInflater.from(context).inflate(rowLinearLayout, root, false);
                        root.addView(layout);
                        rows.add(layout);
                    } else {
                        layout = rows.get(rows.size() - 1);
                    }
                    View itemView = autoLineInfoProveder.getItemView(i, layout);
                    if (itemView == null) {
                        // Ends the pass early, keeping the items placed so far and skipping
                        // finish().
                        return;
                    }
                    // Both specs are 0, i.e. UNSPECIFIED, so the view reports its natural size.
                    itemView.measure(0,0);
                    layout.addView(itemView);
                    if(itemView instanceof EditText){
                        Log.i("testEditext", "testEditext:" + itemView.getMeasuredWidth());
                    }
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        View view = layout.getChildAt(j);
                        ViewGroup.LayoutParams lp=view.getLayoutParams();
                        if (lp instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) view.getLayoutParams();
                            int viewMeasuredWidth=view.getMeasuredWidth();
                            if(viewMeasuredWidth==0){
                                 // For WRAP_CONTENT or MATCH_PARENT this is a negative constant,
                                 // which lowers the sum.
                                 viewMeasuredWidth=lp.width;
                                Log.i("testEditext", "testEditext:MeasuredWidth==0 , " + itemView.getMeasuredWidth());
                            }
                            // Example: container 300 px, items 100 px wide with 10 px margins each
                            // side count 120; two make 240 and stay, a third makes 360 and moves.
                            curRowWidth += (llp.leftMargin + llp.rightMargin + viewMeasuredWidth);
                        }
                    }

                    // Row overflows: move the last item into a new row
                    if (curRowWidth >= root.getMeasuredWidth()) {
                        // Only the item just added moves, and the new row is not rechecked, so an
                        // over-wide item sits alone; an exact fit also wraps because of >=.
                        View viewtmp = layout.getChildAt(layout.getChildCount() - 1);
                        layout.removeViewAt(layout.getChildCount() - 1);
                        LinearLayout layout1 = (LinearLayout) LayoutInflater.from(context).inflate(rowLinearLayout,
                            root, false);
                        root.addView(layout1);
                        rows.add(layout1);
                        layout1.addView(viewtmp);
                    }

                }
                autoLineInfoProveder.finish();
            }
        });

    }
}
