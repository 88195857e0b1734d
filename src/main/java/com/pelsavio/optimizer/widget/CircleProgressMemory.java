/*
 * Shows a memory-usage ring with used and total text by inflating a layout that holds a CircleView
 * and two labels. start2 runs a background thread that raises progress in steps of 2 and posts
 * update messages to uiHandler. uiHandler runs on the main thread, reads memory figures through
 * MemoryUtils and passes progress and max to the CircleView. Every message goes to the optional
 * transHandler first, so a caller also sees updates and the finish message. stop ends the loop,
 * drops uiHandler and its queue, and releases the CircleView's handler, after which updates no
 * longer reach the view.
 */
package com.pelsavio.optimizer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.tmmspersonal.tm.R;

@SuppressLint("HandlerLeak")
public class CircleProgressMemory extends FrameLayout {

    private CircleView circleView;
    private TextView usedText;
    private TextView totalText;

    /**
     * Loop condition of the progress thread; set by start2 and cleared by stop or once progress
     * reaches maxProgress.
     */
    private boolean running;
    private float maxProgress = 100;
    private long totalMemory = -1;
    private float progress = 0;

    /**
     * Optional receiver of every message that uiHandler handles, dispatched synchronously before
     * this view acts on the message.
     */
    private Handler transHandler = null;

    public void stop() {
        running = false;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        transHandler = null;
        circleView.release();
    }

    public CircleProgressMemory(Context context) {
        this(context, null, 0);

    }

    public CircleProgressMemory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CircleProgressMemory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.optimizer_circle_progress_layout,
                null);
        addView(view);

        circleView = (CircleView) view.findViewById(R.id.circleview_memory);

        usedText = (TextView) view.findViewById(R.id.tv_memory_info_main);
        totalText = (TextView) view.findViewById(R.id.tv_memory_info_1);
    }

    public void start2(float maxProgress) {
        progress = 0;
        running = true;
        // Truncated to a whole number, so 57.8 becomes 57; the thread's step delay and end test
        // both use this value.
        this.maxProgress = (int) maxProgress;

        // Each call starts a new thread running the same runnable, which shares running and
        // progress with any thread still looping.
        new Thread(progressRunnable).start();
    }

    public void setProgress(float progress) {
        // Sets progress and max to the same value so the ring is drawn at that value without
        // animating; one update is sent only while uiHandler is still set.
        this.progress = progress;
        maxProgress = progress;
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(MESSAGE_WHAT.MESSAGE_UI_UPDATE);
        }
    }

    public void setTransHandler(Handler transHandler) {
        this.transHandler = transHandler;
    }

    class MESSAGE_WHAT {
        public static final int MESSAGE_UI_UPDATE = 2100;
        /**
         * Handled only by transHandler; the switch below acts on update messages alone.
         */
        public static final int MESSAGE_UI_FINISH = 2101;
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (transHandler != null) {
                transHandler.dispatchMessage(msg);
            }

            switch (msg.what) {
                case MESSAGE_WHAT.MESSAGE_UI_UPDATE: {
                    Context context = getContext();
                    // The -1 sentinel makes the total be read and its label filled only on the
                    // first update.
                    if (totalMemory < 0) {
                        totalMemory = MemoryUtils.getTotalMemory();
                        MemoryUtils.FormattedSize mTotalSize = MemoryUtils
                                .formatSizeDetail(context, totalMemory);
                        totalText.setText(context.getString(R.string.system_tuner_activity_main_text_total) + " "
                                                  + mTotalSize.toString());
                    }

                    // 当前空闲内存
                    long availableMemory = MemoryUtils.getAvailableMemory(context);
                    // Used memory is shown as the total minus the memory available right now.
                    MemoryUtils.FormattedSize used = MemoryUtils.formatSizeDetail(context,
                            totalMemory - availableMemory);
                    usedText.setText("" + used.toString());

                    // Both values are truncated to int for the CircleView, which picks its colour
                    // from the max.
                    circleView.updateProgress((int) progress, (int) maxProgress);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {

            // Each send copies uiHandler into a local first, because stop may set the field to
            // null from the main thread at any time.
            Handler startHandler = uiHandler;
            if (startHandler != null) {
                startHandler.sendEmptyMessage(MESSAGE_WHAT.MESSAGE_UI_UPDATE);
            }

            // Computed once: with maxProgress 60 the delay is 20 ms and 30 steps of 2 reach the
            // end, so the whole sweep takes about 600 ms whatever the max.
            float threadSleepTime = 1200 / maxProgress;
            while (running == true) {
                Handler updateHandler = uiHandler;
                if (updateHandler != null) {
                    updateHandler.sendEmptyMessage(MESSAGE_WHAT.MESSAGE_UI_UPDATE);
                }

                // When progress already equals the max, the update sent just above carries the
                // final value; the loop then ends after this pass and the finish message is
                // posted.
                if (progress >= maxProgress) {
                    running = false;
                    Handler finishHandler = uiHandler;
                    if (finishHandler != null) {
                        finishHandler.sendEmptyMessage(MESSAGE_WHAT.MESSAGE_UI_FINISH);
                    }
                }

                progress += 2;
                // Clamp so the last step lands exactly on the max, e.g. with max 57 the step from
                // 56 gives 58, which becomes 57.
                if (progress > maxProgress) {
                    progress = maxProgress;
                }

                try {
                    Thread.sleep((long) threadSleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
