/*
 * Turns a task's progress value and the status inherited from RoundProgressBar.ProgressAdapter
 * into the label, fill percent, colour and style the round bar draws. Values 1 to 100 act as a
 * percentage, while 0 and 200 both draw a full ring through getPercent and getStyle. getColor
 * depends on status, and getLabel shows a delay text once setDelayStatus has been called.
 */
package com.zentevio.mobile.epms.task;

import android.content.Context;

import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.library.base.widget.roundprogressbar.RoundProgressBar;

public class TaskProgressAdapter extends RoundProgressBar.ProgressAdapter {
    protected Context context;

    /**
     * context is kept only so getColor can resolve colour resources.
     */
    public TaskProgressAdapter(Context context, int maxValue) {
        super(maxValue);

        this.context = context;
    }

    @Override
    public String getLabel(int progress) {
        String progressStr = "";

        // status is inherited from the base adapter. STATUS_PAUSE shows the pause label whatever
        // the progress value is.
        if (status == Task.STATUS_PAUSE) {
            progressStr = EpmsConstants.getString(R.string.progress_pause);
        } else {
            // Values 1 to 9, negatives and anything above 100, including 200, match no branch and
            // leave the label empty.
            if (progress < 100) {
                // display status.
                if (progress == 0) {
                    progressStr = EpmsConstants.getString(R.string.progress_noStart);

                } else if (progress == 10) {
                    progressStr = EpmsConstants.getString(R.string.progress_started);
                } else if (progress > 10) {
                    progressStr = progress + "%";
                }
            } else if (progress == 100) {
                progressStr = EpmsConstants.getString(R.string.progress_completed);
                if (mDelayFinished) {
                    progressStr = EpmsConstants.getString(R.string.progress_complete_delay);
                }
            }
        }

        return progressStr;
    }

    /**
     * Starts false. setDelayStatus only turns it on and nothing here turns it off, so a reused
     * adapter keeps the delay label.
     */
    private boolean mDelayFinished = false;

    public void setDelayStatus() {
        mDelayFinished = true;
    }

    @Override
    public int getPercent(int progress) {
        // 0 and 200 give 100, any other value outside 1 to 100 gives 0 (for example 150 or -5),
        // and 1 to 100 pass through unchanged.
        if (progress > 100 || progress <= 0) {
            if (progress == 0 || progress == 200) {
                return 100;
            }

            return 0;
        }

        return progress;
    }

    @Override
    public int getColor(int progress) {
        // STATUS_ACCEPT and STATUS_OVERTIME share colours. In those statuses, progress 0 or below
        // shows the pending colour.
        if (status == Task.STATUS_ACCEPT || status == Task.STATUS_OVERTIME) {
            if (progress > 0) {
                return context.getResources().getColor(R.color.progress);
            } else {
                return context.getResources().getColor(R.color.pending);
            }
        } else if (status == Task.STATUS_COMPLETE) {
            return context.getResources().getColor(R.color.finish);
        } else if (status == Task.STATUS_PAUSE) {
            return context.getResources().getColor(R.color.pause);
        }

        return super.getColor(progress);
    }

    @Override
    public int getStyle(int progress) {
        // Style 0 is the partial ring for 1 to 100 and style 1 the full ring for 0 and 200. Other
        // values use the base adapter's style.
        if (progress > 0 && progress <= 100) {
            return 0;
        } else if (progress == 0 || progress == 200) {
            // 200显示满圈
            return 1;
        }
        return super.getStyle(progress);
    }

}
