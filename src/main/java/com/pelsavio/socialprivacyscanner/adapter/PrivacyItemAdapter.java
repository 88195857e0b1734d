/*
 * Lists scanned privacy settings as rows of title and current value, and lets the user change one
 * through CustomAlertDialog. For each bound row, the item's possible-value map is turned into a
 * list of PrivacyItemData options that all carry the same current value. The dialog edits that
 * shared list, and Back or cancel writes back the value captured when the dialog opened. On
 * confirm, if the value changed, a Message with what 7 and an itemId, itemValue and password
 * bundle goes to the Handler given to the constructor. On the Facebook page it is sent at once; on
 * other pages a second password dialog comes first and supplies the password.
 */
package com.pelsavio.socialprivacyscanner.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.data.FBScanItemData;
import com.pelsavio.socialprivacyscanner.data.PrivacyItemData;
import com.pelsavio.socialprivacyscanner.facebook.business.FacebookScanController;
import com.pelsavio.socialprivacyscanner.twitter.business.TwitterScanController;
import com.pelsavio.socialprivacyscanner.widget.CustomAlertDialog;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrivacyItemAdapter extends RecyclerView.Adapter<PrivacyItemAdapter.PrivacyViewHolder> {

    /**
     * Map keys and parsed current values for on/off settings: 0 is off, and any other number is
     * shown as on.
     */
    private static final int SWITCH_OFF = 0;
    private static final int SWITCH_ON = 1;

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private List<FBScanItemData> mRiskList;
    private String mSwitchOnStr;
    private String mSwitchOffStr;
    private Handler mHandler;
    /**
     * Strings and the layout inflater come from the application context fetched through
     * ActionRunner, not from the activity.
     */
    private Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    private FacebookScanController fbScanController;
    private TwitterScanController twScanController;

    /**
     * Compared with PrivacyScannerAdapter.TAB_FACEBOOK to pick the dialog flow; any other value
     * takes the password flow.
     */
    private int mPageType = PrivacyScannerAdapter.TAB_FACEBOOK;

    private ObjectAnimator mAlphaInAnim;
    private ObjectAnimator mAlphaOutAnim;
    private ObjectAnimator mPushUpAnim;

    /**
     * The switch labels are read once here, so mContext must already be available when the adapter
     * is built.
     */
    public PrivacyItemAdapter(Activity activity, Handler handler, List<FBScanItemData> riskList, int pageType) {
        mActivity = activity;
        mHandler = handler;
        mSwitchOffStr = mContext.getString(R.string.privacy_setting_turn_off);
        mSwitchOnStr = mContext.getString(R.string.privacy_setting_turn_on);
        mRiskList = riskList;
        mPageType = pageType;
        initAnim();
    }

    /**
     * Builds one dialog entry per map entry, in the map's iteration order. The option id comes
     * from the key and the risk flag from isRisk on that key; getCurrent() must hold an integer
     * string or parsing throws. With map {0:"Public", 1:"Friends"} and current "1", both entries
     * get current value "Friends", so the "Friends" entry is the one shown checked. Returns null
     * for a null item.
     */
    private List<PrivacyItemData> generateListDataForDialog(FBScanItemData itemData) {
        if (itemData == null) {
            return null;
        }

        List<PrivacyItemData> list = new ArrayList<>();
        Map<Integer, String> possibleValueMap = itemData.getPossibleValueMap();

        Iterator iterator = possibleValueMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            PrivacyItemData data = new PrivacyItemData();
            data.setSinglePrivacyTitle(itemData.getTitle());
            // A "null" value marks an on/off switch option
            if (((String) entry.getValue()).contains("null")) {
                if ((Integer) entry.getKey() == SWITCH_OFF) {
                    data.setOptionId(entry.getKey() + "");
                    data.setPrivacyTitle(mSwitchOffStr);
                    data.setCurrentValue(Integer.parseInt(itemData.getCurrent()) == SWITCH_OFF ? mSwitchOffStr : mSwitchOnStr);
                    data.setNotRecommended(itemData.isRisk(entry.getKey() + ""));
                    data.setPropertyValue("");
                } else {
                    data.setOptionId(entry.getKey() + "");
                    data.setPrivacyTitle(mSwitchOnStr);
                    data.setCurrentValue(Integer.parseInt(itemData.getCurrent()) == SWITCH_OFF ? mSwitchOffStr : mSwitchOnStr);
                    data.setNotRecommended(itemData.isRisk(entry.getKey() + ""));
                    data.setPropertyValue("");
                }
            } else {
                data.setOptionId(entry.getKey() + "");
                data.setPrivacyTitle((String) entry.getValue());
                // A current key missing from the map yields a null current value, so no entry
                // matches and none is checked.
                data.setCurrentValue(possibleValueMap.get(Integer.parseInt(itemData.getCurrent())));
                data.setNotRecommended(itemData.isRisk(entry.getKey() + ""));
                data.setPropertyValue("");
            }
            list.add(data);
        }

        return list;
    }

    /**
     * Returns the option id of the first entry whose title equals its current value; after a tap
     * in the dialog, that is the tapped option. Returns an empty string when none matches or the
     * list is null.
     */
    private String getSelectedOption(@Nullable List<PrivacyItemData> data) {
        if (null != data) {
            for (int i = 0; i < data.size(); i++) {
                PrivacyItemData itemData = data.get(i);
                String title = itemData.getPrivacyTitle();
                String currentValue = itemData.getCurrentValue();
                if (title != null && currentValue != null && title.equals(currentValue)) {
                    return itemData.getOptionId();
                }
            }
        }

        return "";
    }

    /**
     * Sets up three 300 ms animators with no target view attached here: a fade from alpha 1 to 0,
     * one from 0 to 1, and a slide from 20 dp down to 0.
     */
    private void initAnim() {
        mAlphaInAnim = new ObjectAnimator();
        mAlphaInAnim.setPropertyName("alpha");
        mAlphaInAnim.setFloatValues(1, 0);
        mAlphaInAnim.setDuration(300);

        mAlphaOutAnim = new ObjectAnimator();
        mAlphaOutAnim.setPropertyName("alpha");
        mAlphaOutAnim.setFloatValues(0, 1);
        mAlphaOutAnim.setDuration(300);

        mPushUpAnim = new ObjectAnimator();
        mPushUpAnim.setPropertyName("translationY");
        mPushUpAnim.setFloatValues(ActivityUtil.dpToPx(mContext, 20.0F), 0);
        mPushUpAnim.setDuration(300);
    }

    /**
     * Writes the same value into every entry, undoing taps in the dialog, which change the current
     * values of all entries together.
     */
    private void resetCurrentOption(@Nullable String option, @Nullable List<PrivacyItemData> data) {
        if (option != null && data != null) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setCurrentValue(option);
            }
        }
    }

    /**
     * The option list is rebuilt on each bind and captured by the listener, so a dialog opened
     * later edits that snapshot. Any restored or confirmed value stays in it until the row is
     * bound again.
     */
    private void setOnClickListener(@Nullable PrivacyViewHolder holder, @Nullable final FBScanItemData data) {
        if (null != holder && null != data) {
            final List<PrivacyItemData> dataList = generateListDataForDialog(data);
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrivacySettingDialog(data, dataList);
                }
            });
        }
    }

    /**
     * All entries share one current value, so the first entry is enough to tell whether the user
     * picked something other than origin. A null origin, an empty list or a null current value
     * count as unchanged.
     */
    private boolean shouldUpdate(String origin, List<PrivacyItemData> dataList) {
        boolean shouldUpdate = false;
        if (origin != null && dataList != null && !dataList.isEmpty()) {
            String current = dataList.get(0).getCurrentValue();
            if (current != null) {
                shouldUpdate = !current.equals(origin);
            }
        }
        return shouldUpdate;
    }

    private void showPrivacySettingDialog(final FBScanItemData data, final List<PrivacyItemData> dataList) {
        if (data == null || dataList == null || dataList.isEmpty()) {
            return;
        }
        // Facebook changes go straight to the handler; other pages need a password first.
        if (mPageType == PrivacyScannerAdapter.TAB_FACEBOOK) {
            // Dialog type 1 is used for Facebook and type 3 for other pages. The list is handed to
            // the dialog, which can change its current values.
            final CustomAlertDialog alertDialog = new CustomAlertDialog(mActivity, 1, dataList);
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            // Captured before the dialog is shown, so Back and cancel can restore the choice made
            // before it opened.
            final String oriValue = dataList.get(0).getCurrentValue();
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back restores the original choice and closes the dialog, returning true so
                    // the key is consumed. Other keys fall through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        resetCurrentOption(oriValue, dataList);
                        alertDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            alertDialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickListener() {
                @Override
                public void onCancel() {
                    resetCurrentOption(oriValue, dataList);
                }

                @Override
                public void onConfirm() {
                    // No message is sent when the confirmed value equals the original.
                    if (shouldUpdate(oriValue, dataList)) {
                        String optionId = getSelectedOption(dataList);
                        Message msg = Message.obtain();
                        // The Facebook request carries an empty password.
                        msg.what = 7;
                        Bundle bundle = new Bundle();
                        bundle.putString("itemId", data.getItemId());
                        bundle.putString("itemValue", optionId);
                        bundle.putString("password", "");
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }
            });

            alertDialog.showCustom();
        } else {
            final CustomAlertDialog alertDialog = new CustomAlertDialog(mActivity, 3, dataList);
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            final String oriValue = dataList.get(0).getCurrentValue();
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        resetCurrentOption(oriValue, dataList);
                        alertDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            alertDialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickListener() {
                @Override
                public void onCancel() {
                    resetCurrentOption(oriValue, dataList);
                }

                @Override
                public void onConfirm() {
                    if (shouldUpdate(oriValue, dataList)) {
                        // Changing this setting requires the account password
                        final CustomAlertDialog passwordDialog = new CustomAlertDialog(mActivity, 4, dataList);
                        passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    resetCurrentOption(oriValue, dataList);
                                    passwordDialog.dismiss();
                                    return true;
                                }
                                return false;
                            }
                        });

                        passwordDialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickListener() {
                            @Override
                            public void onCancel() {
                                resetCurrentOption(oriValue, dataList);
                            }

                            @Override
                            public void onConfirm() {
                                // The option id is read when the password is confirmed, from the
                                // selection made in the first dialog.
                                String optionId = getSelectedOption(dataList);
                                Message msg = Message.obtain();
                                msg.what = 7;
                                Bundle bundle = new Bundle();
                                bundle.putString("itemId", data.getItemId());
                                bundle.putString("itemValue", optionId);
                                // The password typed in the second dialog is passed along in the
                                // bundle.
                                bundle.putString("password", passwordDialog.getEditTextContent());
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        });

                        passwordDialog.showCustom();
                    }
                }
            });

            alertDialog.showCustom();
        }
    }

    @Override
    public int getItemCount() {
        return mRiskList == null ? 0 : mRiskList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PrivacyViewHolder holder, int position) {

        // Positions beyond the list are ignored, so a bind after the list shrinks does nothing.
        if (mRiskList == null || mRiskList.size() <= position) {
            return;
        }
        final FBScanItemData data = mRiskList.get(position);
        final TextView tvPrivacyTitle = holder.mPrivacyTitle;
        TextView tvPrivacySelection = holder.mPrivacySelection;
        String title = data.getTitle();
        data.getCurrent();
        String mappedValue = null;
        // A map value exactly equal to "null" marks an on/off setting. Current "0" shows the
        // turn-off label, and any other number shows the turn-on label.
        boolean isPrivacyMap = data.getPossibleValueMap().values().contains("null");
        if (isPrivacyMap) {
            mappedValue = Integer.parseInt(data.getCurrent()) == SWITCH_OFF ? mSwitchOffStr : mSwitchOnStr;
        } else {
            // Other settings show the map's label for the current key; current "1" with
            // {1:"Friends"} shows "Friends".
            mappedValue = data.getPossibleValueMap().get(Integer.parseInt(data.getCurrent()));
        }
        tvPrivacyTitle.setText(title);
        tvPrivacySelection.setText(mappedValue);
        // The click listener and its option list are refreshed on every bind.
        setOnClickListener(holder, data);
    }

    @NonNull
    @Override
    public PrivacyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        View view = mLayoutInflater.inflate(R.layout.item_privacy_info, parent, false);
        return new PrivacyViewHolder(view);
    }

    /**
     * Holds the row views; mItemView is the whole row that receives clicks.
     */
    class PrivacyViewHolder extends RecyclerView.ViewHolder {

        View mItemView;
        TextView mPrivacyTitle;
        TextView mPrivacySelection;
        View mDivider;

        private PrivacyViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;
            mPrivacyTitle = itemView.findViewById(R.id.tv_privacy_title);
            mPrivacySelection = itemView.findViewById(R.id.tv_privacy_selection);
            mDivider = itemView.findViewById(R.id.view_divider);
        }
    }

    public void setFbScanController(FacebookScanController controller) {
        fbScanController = controller;
    }

    public void setTwScanController(TwitterScanController controller) {
        twScanController = controller;
    }

}
