/*
 * Shows a data-collection agreement in a dialog-sized window that key presses and outside touches
 * do not close. onCreate binds the views with ButterKnife and sizes the window from the display
 * metrics. It then fills the instruction text with HTML that holds the app name and the agreement
 * and privacy URLs, and installs the scroll listeners. setupScrollOverlay shows an overlay image
 * while more content lies below the visible area and hides it once the bottom is reached.
 * onViewClicked closes the window.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.UrlProvider;

public class DataEulaCheckActivity extends BaseActivity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.btn_welcome_accept)
    Button btnWelcomeAccept;
    @BindView(R.id.welcome_instruction2)
    TextView welcomeInstruction;
    @BindView(R.id.scroll_eula_content)
    ScrollView scrollEulaContent;
    @BindView(R.id.scrollOverlay)
    ImageView scrollOverlay;

    /**
     * Must run after setContentView and ButterKnife.bind, because both listeners read the bound
     * ScrollView and its first child.
     */
    private void setupScrollOverlay() {
        if (scrollEulaContent != null) {
            ViewTreeObserver vto = scrollEulaContent.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Runs after the first layout, once the heights are known. For example, 900 px
                    // of content in a 600 px view gives -300, so the overlay is shown. The
                    // listener then removes itself, so later layouts do not reset the overlay.
                    int measuredHeight = scrollEulaContent.getMeasuredHeight();
                    int childHeight = scrollEulaContent.getChildAt(0).getHeight();
                    int overLimit = measuredHeight - childHeight;
                    if (overLimit < 0) {
                        scrollOverlay.setVisibility(View.VISIBLE);
                    } else {
                        scrollOverlay.setVisibility(View.GONE);
                    }
                    scrollEulaContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    if (scrollEulaContent != null) {
                        // The bottom counts as reached when the child's bottom edge lies within
                        // the visible window. For a 600 px view scrolled to 300, a child bottom at
                        // 900 px or less hides the overlay.
                        int bottomEdge = scrollEulaContent.getChildAt(0).getBottom();
                        if (bottomEdge <= (scrollEulaContent.getHeight() + scrollEulaContent.getScrollY())) {
                            //reach bottom
                            scrollOverlay.setVisibility(View.GONE);
                        } else {
                            scrollOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.login.ui.DataEulaCheckActivity");
        // Window features have to be requested before setContentView, so this comes before
        // super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_collect_eula);
        ButterKnife.bind(this);
        ActivityUtil.setupActivity(this);

        // Touches outside the window do not close it, and onKeyDown swallows the back and search
        // keys.
        setFinishOnTouchOutside(false);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is 90% of the screen, for example 1080 px gives 972. A screen taller than 400
        // dp caps the height at 400 dp, and one shorter than 200 dp raises it to 200 dp. Between
        // those limits the window keeps its existing height.
        layoutParams.width = (int) (width * 0.9);

        if (ActivityUtil.pxToDp(this, height) > 400) {
            layoutParams.height = ActivityUtil.dpToPx(this, 400);
        }

        if (ActivityUtil.pxToDp(this, height) < 200) {
            layoutParams.height = ActivityUtil.dpToPx(this, 200);
        }

        getWindow().setAttributes(layoutParams);

        // The string resource takes three format arguments, the app name and the agreement and
        // privacy URLs, and the result is parsed as HTML. LinkMovementMethod makes the resulting
        // links clickable.
        welcomeInstruction.setText(
                Html.fromHtml(
                        getString(R.string.activity_data_eula_desc,
                                getString(com.pelsavio.trendvpn.R.string.app_name),
                                UrlProvider.getEulaUrl(this),
                                UrlProvider.getPrivacyUrl(this)
                        )
                )
        );

        welcomeInstruction.setMovementMethod(LinkMovementMethod.getInstance());

        setupScrollOverlay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so neither back nor search reaches the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.login.ui.DataEulaCheckActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.login.ui.DataEulaCheckActivity");
        super.onStart();
    }

    @OnClick
    public void onViewClicked() {
        finish();
    }
}
