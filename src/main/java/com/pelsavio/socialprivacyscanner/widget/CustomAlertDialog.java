/*
 * A dialog that shows a list of privacy items or a Twitter password field, with header, texts and
 * visible widgets picked by one of five type constants. The constructor stores the list, then runs
 * initView (which calls setupView), initData and initListener in that order: setupView reads the
 * stored list, and the later steps need the views that initView finds. The inflated layout is
 * placed into the window only by showCustom, after show(). OK and Cancel report to an optional
 * listener and then dismiss. The overridden dismiss removes the password watcher and hides the
 * keyboard.
 */
package com.pelsavio.socialprivacyscanner.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.adapter.PrivacyDialogAdapter;
import com.pelsavio.socialprivacyscanner.data.PrivacyItemData;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.List;

public class CustomAlertDialog extends AlertDialog {

    /**
     * Type codes choose the header colour and text, which widgets are hidden, and which list field
     * receives the data.
     */
    public static final int TYPE_FACEBOOK_IMPROVE_ALL = 0;
    public static final int TYPE_FACEBOOK_IMPROVE_ONE = 1;

    public static final int TYPE_TWITTER_IMPROVE_ALL = 2;
    public static final int TYPE_TWITTER_IMPROVE_ONE = 3;
    public static final int TYPE_TWITTER_PASSWORD = 4;

    private Context mContext;

    private OnDialogClickListener mOnDialogClickListener;

    /**
     * Stays -1 only until the constructor assigns it; a value outside 0..4 matches no case in
     * setupView, so the inflated layout is left as it is.
     */
    private int mDialogType = -1;

    private RecyclerView mRecycler;
    private PrivacyDialogAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private TextView mTvHeader, mTvTitle, mTvDesc, mTwitterHint;
    private EditText mEtPassword;
    private ImageView mImgLight;
    private Button mBtnCancel, mBtnOk;
    private View mContentView, mDividerView;

    /**
     * Set only for the two *_IMPROVE_ONE types; setupView shows the first item's single-privacy
     * title as the description.
     */
    private List<PrivacyItemData> mSingleConcernOptionList; //Concern is one option
    /**
     * Set only for the two *_IMPROVE_ALL types; only the Twitter variant reads its first item, for
     * the description text.
     */
    private List<PrivacyItemData> mAllConcernList; //one concern has all option

    /**
     * Null until the user types in the password field; only the password type attaches the watcher
     * that writes it.
     */
    private String mEditTextContent;

    private InputMethodManager mInputMethodManager;

    /**
     * For TYPE_TWITTER_PASSWORD the list goes into neither field but is still handed to the
     * adapter, whose list is hidden for that type.
     */
    public CustomAlertDialog(Context context, int type, List<PrivacyItemData> data) {
        super(context);

        mContext = context;
        mDialogType = type;
        if(mDialogType ==TYPE_FACEBOOK_IMPROVE_ALL || mDialogType ==TYPE_TWITTER_IMPROVE_ALL ){
            mAllConcernList = data;
        }
        else if(mDialogType ==TYPE_FACEBOOK_IMPROVE_ONE|| mDialogType ==TYPE_TWITTER_IMPROVE_ONE ){
            mSingleConcernOptionList = data;
        }

        initView();

        initData(data);

        initListener();

    }

    /**
     * The adapter is given the dialog type as well as the list, and rows are laid out in a single
     * vertical column.
     */
    private void initData(List<PrivacyItemData> data) {
        mAdapter = new PrivacyDialogAdapter(mContext, data, mDialogType);

        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setAdapter(mAdapter);

    }

    private void initListener() {
        // The listener runs before dismiss, so it can still read getEditTextContent() and the
        // dialog's views.
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnDialogClickListener !=null){
                    mOnDialogClickListener.onConfirm();
                }
                CustomAlertDialog.this.dismiss();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnDialogClickListener !=null){
                    mOnDialogClickListener.onCancel();
                }
                CustomAlertDialog.this.dismiss();
            }
        });
      // The watcher is attached only for the password type; dismiss removes it under the same
      // condition.
      if(mDialogType == TYPE_TWITTER_PASSWORD) {
          mEtPassword.addTextChangedListener(textWatcher);
      }
    }

    /**
     * Returns the last text seen by the watcher, or null if nothing was typed or the type is not
     * TYPE_TWITTER_PASSWORD.
     */
    public String getEditTextContent(){
        return mEditTextContent;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mEditTextContent = s.toString();
        }
    };

    private void initView() {

        // One layout serves every type; it is inflated without a parent because showCustom
        // attaches it to the window later.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_privacy_improve_all, null, false);

        mRecycler = (RecyclerView) mContentView.findViewById(R.id.recycler_privacy);

        mTvHeader = (TextView) mContentView.findViewById(R.id.tv_head_title);
        mTvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
        mTvDesc = (TextView) mContentView.findViewById(R.id.tv_desc);
        mEtPassword = (EditText) mContentView.findViewById(R.id.edit_twitter_password);
        mImgLight = (ImageView) mContentView.findViewById(R.id.img_light);
        mTwitterHint = (TextView) mContentView.findViewById(R.id.tv_twitter_password_hint);
        mBtnCancel = (Button) mContentView.findViewById(R.id.btn_cancel);
        mBtnOk = (Button) mContentView.findViewById(R.id.btn_ok);
        mDividerView = mContentView.findViewById(R.id.view_divider);

        setupView(mDialogType);

        // Kept for showSoftInputFromWindow and hideSoftInputFromWindow, which both skip their work
        // when it is null.
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    /**
     * The parameter shadows the field of the same name and always receives its value. Each case
     * hides the widgets that type does not use.
     */
    private void setupView(int mDialogType) {

        switch (mDialogType){
            case TYPE_FACEBOOK_IMPROVE_ALL:
                mTvHeader.setText(R.string.facebook_scan_title);
                mTvHeader.setTextColor(mContext.getResources().getColor(R.color.color_facebook_title));
                mTvTitle.setText(R.string.improve_all_concerns);
                mTvDesc.setText(R.string.improve_all_concerns_desc);
                mEtPassword.setVisibility(View.GONE);
                mImgLight.setVisibility(View.GONE);
                mTwitterHint.setVisibility(View.GONE);

                break;

            case TYPE_FACEBOOK_IMPROVE_ONE:
                mTvHeader.setText(R.string.facebook_scan_title);
                mTvHeader.setTextColor(mContext.getResources().getColor(R.color.color_facebook_title));
                // An empty or null list leaves the description as the layout's default text,
                // instead of failing on get(0).
                if(mSingleConcernOptionList !=null && !mSingleConcernOptionList.isEmpty()) {
                    mTvDesc.setText(mSingleConcernOptionList.get(0).getSinglePrivacyTitle());
                }
                mTvTitle.setText(R.string.privacy_setting_title);
                // Single-concern dialogs hide Cancel, so OK, relabelled here, is the only button
                // and always ends in onConfirm.
                mBtnCancel.setVisibility(View.GONE);
                mEtPassword.setVisibility(View.GONE);
                mImgLight.setVisibility(View.GONE);
                mTwitterHint.setVisibility(View.GONE);
                mBtnOk.setText(R.string.ok);
                break;

            case TYPE_TWITTER_IMPROVE_ALL:
                mTvHeader.setText(R.string.twitter_scan_title);
                mTvHeader.setTextColor(mContext.getResources().getColor(R.color.color_twitter_title));
                mTvTitle.setText(R.string.improve_all_concerns);
                if(mAllConcernList !=null && !mAllConcernList.isEmpty()) {
                    mTvDesc.setText(mAllConcernList.get(0).getPrivacyTitle());
                }
                mEtPassword.setVisibility(View.GONE);
                mImgLight.setVisibility(View.GONE);
                mTwitterHint.setVisibility(View.GONE);

                break;

            case TYPE_TWITTER_IMPROVE_ONE:
                mTvHeader.setText(R.string.twitter_scan_title);
                mTvHeader.setTextColor(mContext.getResources().getColor(R.color.color_twitter_title));
                mTvTitle.setText(R.string.privacy_setting_title);
                if(mSingleConcernOptionList !=null && !mSingleConcernOptionList.isEmpty()) {
                    mTvDesc.setText(mSingleConcernOptionList.get(0).getSinglePrivacyTitle());
                }
                mBtnCancel.setVisibility(View.GONE);
                mEtPassword.setVisibility(View.GONE);
                mImgLight.setVisibility(View.GONE);
                mTwitterHint.setVisibility(View.GONE);
                mBtnOk.setText(R.string.ok);
                break;

            // Password mode hides the list and the divider and shows the field, the light icon and
            // the hint in their place.
            case TYPE_TWITTER_PASSWORD:
                mDividerView.setVisibility(View.GONE);
                mTvHeader.setText(R.string.twitter_scan_title);
                mTvHeader.setTextColor(mContext.getResources().getColor(R.color.color_twitter_title));
                mTvTitle.setText(R.string.confirm_twitter_password_title);
                mTvDesc.setText(R.string.confirm_twitter_password_desc);
                mRecycler.setVisibility(View.GONE);
                mEtPassword.setVisibility(View.VISIBLE);
                mImgLight.setVisibility(View.VISIBLE);
                mTwitterHint.setVisibility(View.VISIBLE);
                mBtnOk.setText(R.string.ok);
                break;
        }
    }

    /**
     * show() must come first so the window exists. Its width is then set to 90% of the screen,
     * e.g. 1080 px gives 972, and its height wraps content.
     */
    public void showCustom(){
        show();

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (ActivityUtil.getScreenWidth(mContext) * 0.9); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
        // Touches outside do not close the dialog, so it closes only through the buttons or the
        // back key.
        this.setCanceledOnTouchOutside(false);

        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setContentView(mContentView);

            // Clearing FLAG_ALT_FOCUSABLE_IM lets the password field take keyboard input, and
            // ADJUST_RESIZE shrinks the window above the keyboard before it is requested.
            if (mDialogType == TYPE_TWITTER_PASSWORD) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                showSoftInputFromWindow();
            }
        }
    }


    /**
     * Replaces the list in the type's field and in the adapter. Header and description texts set
     * in setupView are not recomputed.
     */
    public void updataData(List<PrivacyItemData> singleConcernOptionList) {
        if(mDialogType ==TYPE_FACEBOOK_IMPROVE_ALL || mDialogType ==TYPE_TWITTER_IMPROVE_ALL ){
            mAllConcernList = singleConcernOptionList;
        }
        else if(mDialogType ==TYPE_FACEBOOK_IMPROVE_ONE|| mDialogType ==TYPE_TWITTER_IMPROVE_ONE ){
            mSingleConcernOptionList = singleConcernOptionList;
        }

        mAdapter.setData(singleConcernOptionList);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Makes the password field focusable and asks the input method to show for it; any exception
     * from that call is dropped.
     */
    public void showSoftInputFromWindow() {
        if(mEtPassword == null) {
            return;
        }

        mEtPassword.setFocusable(true);
        mEtPassword.setFocusableInTouchMode(true);
        if (mInputMethodManager != null) {
            try {
                mInputMethodManager.showSoftInput(mEtPassword, 0);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Hides the keyboard by the decor view's window token, so it works whichever view holds focus.
     */
    public void hideSoftInputFromWindow() {
        if(mInputMethodManager != null && mEtPassword != null) {
            try {
                Window window = this.getWindow();
                if(window != null) {
                    mInputMethodManager.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * The cleanup runs before super.dismiss() while the window and its token still exist.
     */
    @Override
    public void dismiss() {
        if (mDialogType == TYPE_TWITTER_PASSWORD) {
            mEtPassword.removeTextChangedListener(this.textWatcher);
            hideSoftInputFromWindow();
        }

        super.dismiss();
    }

    /**
     * onConfirm comes from OK and onCancel from Cancel, each just before the dialog dismisses.
     */
    public interface OnDialogClickListener{
        void onConfirm();
        void onCancel();
    }

    /**
     * Only one listener is kept, and a later call replaces it; null is allowed because both clicks
     * check for it.
     */
    public void setOnDialogClickListener(OnDialogClickListener listener){
        this.mOnDialogClickListener = listener;
    }
}
