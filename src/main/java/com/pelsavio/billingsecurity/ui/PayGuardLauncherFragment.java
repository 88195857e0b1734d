/*
 * Shows the apps that BillingAppHelper sorts into three category cards (finance, shopping,
 * others). The user can launch one of these apps through PayGuardLaunchingActivity or remove
 * several apps from a card, and the launcher is greyed out when CommonUtils.canUseLocation reports
 * false. onCreateView builds each card with its own grid, adapter and item listener, and
 * onActivityCreated then hides the cards, registers on EventBus and asks BillingAppHelper to check
 * apps. PackageEntry events then reload the lists, show or hide cards and switch between the
 * content and empty views. A card's edit button puts its adapter into select mode and collects
 * tapped positions in one fragment-wide set until remove hands them to BillingAppHelper.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelsavio.billingsecurity.common.AppInfo;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.billingsecurity.common.CommonUtils;
import com.pelsavio.billingsecurity.common.PackageEntry;
import com.pelsavio.billingsecurity.overlaydetect.OverlayDetectionEngine;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.VirusAppInfo;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.uicomponent.AlertDialog2;
import com.pelsavio.uicomponent.RecyclerItemAdapter;
import com.pelsavio.uicomponent.ItemViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Retained across configuration changes (see onCreate), so its fields and EventBus registration
 * outlive one activity instance, while onCreateView rebuilds the cards and bound views for each
 * new layout.
 */
public class PayGuardLauncherFragment extends Fragment {

    /**
     * Holds the adapter positions ticked in the card being edited. One set serves all three cards,
     * which works because editing one card disables the other two. The edit button clears it on
     * entry, and remove passes it to BillingAppHelper.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();
    /**
     * Sets the grid columns for every card: 4 by default, and 3 in shortcut mode (set in
     * onCreateView before any GridLayoutManager is built). updateSpanCount later flips it between
     * 3 and 4.
     */
    private int spanCount = 4;
    /**
     * Read from the EXTRA_IS_SHORTCUT argument; stays false when the fragment has no arguments.
     */
    Boolean isShortcut = false;
    private boolean switchedToFourColumns = false;
    private boolean switchedToThreeColumns = false;

    /**
     * Cached category lists, replaced on every refresh; updateEmptyView reads all three, so each
     * should hold the latest result of its getter.
     */
    private ArrayList<AppInfo> financeApps = new ArrayList<>();
    private ArrayList<AppInfo> shoppingApps = new ArrayList<>();
    private ArrayList<AppInfo> othersApps = new ArrayList<>();

    /**
     * Card type codes passed to createCategoryCard, compared in the edit handler to choose which
     * cards to dim, and handed to onCategoriesChanged on remove.
     */
    public static int TYPE_FINANCE = 1;
    public static int TYPE_SHOPPING = 2;
    public static int TYPE_OTHERS = 3;

    Unbinder unbinder;

    /**
     * One card per category, built in onCreateView before ButterKnife.bind, so each holds plain
     * findViewById references rather than bound fields.
     */
    LauncherCard financeCard;
    LauncherCard shoppingCard;
    LauncherCard othersCard;

    /**
     * Bound at the end of onCreateView and reset by unbind in onDestroyView, so code touching
     * these fields must run between those two calls.
     */
    @BindView(R.id.rl_empty_launcher)
    RelativeLayout rlEmptyLauncher;
    @BindView(R.id.scroll_launcher_content)
    ScrollView scrollLauncherContent;
    @BindView(R.id.launcher_root)
    FrameLayout launcherRoot;
    @BindView(R.id.id_launcher_desc)
    TextView idLauncherDesc;
    @BindView(R.id.add_app)
    ImageView addApp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so onDestroy does not run on rotation
        // and the EventBus registration stays. EventBus rejects a second register of the same
        // subscriber, which is why onActivityCreated checks isRegistered first.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isShortcut = bundle.getBoolean("EXTRA_IS_SHORTCUT");
        }
        Logger.debug("PayGuardLauncherFragment", "onCreateView");
        View root = inflater.inflate(R.layout.payguard_launcher_fragment, container, false);
        // Must be set before the cards are created below, since createCategoryCard builds each
        // GridLayoutManager from spanCount.
        if(isShortcut){
            spanCount = 3;
        }

        // Takes the lists as BillingAppHelper holds them now and passes them to the adapters; the
        // cards are still hidden by initData and are shown only by a later refresh.
        financeApps = BillingAppHelper.getInstance().getFinanceApps();
        shoppingApps = BillingAppHelper.getInstance().getShoppingApps();
        othersApps = BillingAppHelper.getInstance().getOtherApps();

        financeCard = createCategoryCard(TYPE_FINANCE, root, R.id.id_finance_launcher_card, R.string.payguard_launcher_finance, financeApps);
        shoppingCard = createCategoryCard(TYPE_SHOPPING, root, R.id.id_shopping_launcher_card, R.string.payguard_launcher_shopping, shoppingApps);
        othersCard = createCategoryCard(TYPE_OTHERS, root, R.id.id_others_launcher_card, R.string.payguard_launcher_others, othersApps);

        // Binding comes after the cards are built; the @BindView fields are first used in
        // onActivityCreated.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData needs the bound views and getActivity, both ready at this point.
        initData();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Registration comes before this call, so a PackageEntry event posted while it runs can
        // still reach onMessageEvent.
        BillingAppHelper.getInstance().checkBillingApps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when the fragment is really destroyed, not on rotation, because the instance
        // is retained.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the cards keep referencing views of the dropped layout
        // until onCreateView rebuilds them.
        unbinder.unbind();
    }

    private void initData(){
        Logger.debug("PayGuardLauncherFragment", "initData, " + this);
        if (AppPrefs.isFirstUsePg()) {
            PayGuardPromptActivity.start(getActivity());
        }
        if (isShortcut) {
            idLauncherDesc.setVisibility(View.GONE);
        }

        // Cards start hidden; the refresh methods make a card visible only when its list is
        // non-empty.
        hideAllCards();

        addApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayGuardAppAddActivity.launch(getActivity());
            }
        });
    }

    /**
     * Adds one LauncherItemDecoration per call, so it should run once per RecyclerView, since a
     * second call would stack another decoration. In shortcut mode the width is 80% of the screen
     * minus 40dp, otherwise the full width minus 40dp. On a 1080px screen at density 3 (40dp =
     * 120px) that is 864 - 120 = 744 or 1080 - 120 = 960, with a 60dp (180px) vertical margin
     * either way.
     */
    private void setupItemDecoration(final RecyclerView rv) {
        if(rv != null) {
            if (isShortcut) {
                int itemWidth = (int) (getScreenWidth() * 0.8 - ActivityUtil.dpToPx(getContext(), 40.0F));
                int verticalMargin = ActivityUtil.dpToPx(getContext(), 60.0F);
                rv.addItemDecoration(new LauncherItemDecoration(itemWidth, verticalMargin));
            } else {
                int itemWidth = getScreenWidth() - ActivityUtil.dpToPx(getContext(), 40.0F);
                int verticalMargin = ActivityUtil.dpToPx(getContext(), 60.0F);
                rv.addItemDecoration(new LauncherItemDecoration(itemWidth, verticalMargin));
            }
        }
    }

    private void hideAllCards(){
        financeCard.cardView.setVisibility(View.GONE);
        shoppingCard.cardView.setVisibility(View.GONE);
        othersCard.cardView.setVisibility(View.GONE);
    }

    /**
     * Item views are direct children of the card's RecyclerView, so the parent's adapter tells
     * whether that card is in select mode; any other parent or adapter counts as not selecting.
     */
    private boolean isInSelectMode(View child) {
        View parent = (View) child.getParent();

        if (parent instanceof RecyclerView) {
            RecyclerView.Adapter recyclerViewAdapter = ((RecyclerView) parent).getAdapter();
            if (recyclerViewAdapter instanceof CheckableAppAdapter) {
                return ((CheckableAppAdapter) recyclerViewAdapter).selectable;
            }
        }

        return false;
    }

    /**
     * Reloads the finance list. If it is empty the card is hidden; otherwise the card is shown and
     * the adapter gets the new list, which rebinds it. The shopping and others refresh methods
     * below follow the same steps.
     */
    private void refreshFinanceCard(){
        financeApps = BillingAppHelper.getInstance().getFinanceApps();
        if (financeApps.size() == 0) {
            financeCard.cardView.setVisibility(View.GONE);
        } else {
            financeCard.cardView.setVisibility(View.VISIBLE);
            financeCard.cardAdapter.setData(financeApps);
        }
    }

    private void refreshShoppingCard(){
        shoppingApps = BillingAppHelper.getInstance().getShoppingApps();
        if (shoppingApps.size() == 0) {
            shoppingCard.cardView.setVisibility(View.GONE);
        } else {
            shoppingCard.cardView.setVisibility(View.VISIBLE);
            shoppingCard.cardAdapter.setData(shoppingApps);
        }
    }

    private void refreshOthersCard(){
        othersApps = BillingAppHelper.getInstance().getOtherApps();
        if (othersApps.size() == 0) {
            othersCard.cardView.setVisibility(View.GONE);
        } else {
            othersCard.cardView.setVisibility(View.VISIBLE);
            othersCard.cardAdapter.setData(othersApps);
        }
    }

    /**
     * Lets the host activity refresh its own state when it is one of the two known types; any
     * other host is ignored.
     */
    private void refreshActivityState(){
        if (getActivity() instanceof PayGuardActivity) {
            ((PayGuardActivity) getActivity()).refreshState();
        } else if (getActivity() instanceof PayGuardShortCutActivity) {
            ((PayGuardShortCutActivity) getActivity()).refreshState();
        }
    }

    /**
     * Called from onResume, so the enabled state follows whatever changed while the user was away
     * from this screen.
     */
    private void updateEnabledState(){
        if (!CommonUtils.canUseLocation(getActivity())) {
            disableLauncher();
        } else {
            enableLauncher();
        }
    }

    private void enableLauncher() {
        launcherRoot.setForeground(null);
        addApp.setEnabled(true);
        // Restores each card's buttons and its stored item listener, so app taps work again.
        financeCard.enableButtons();
        shoppingCard.enableButtons();
        othersCard.enableButtons();
    }

    private void disableLauncher() {
        // The mask drawn as the root's foreground greys the whole launcher while its children keep
        // their layout; disableButtons also detaches each card's item listener.
        launcherRoot.setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
        addApp.setEnabled(false);
        financeCard.disableButtons();
        shoppingCard.disableButtons();
        othersCard.disableButtons();

    }

    private void updateEmptyView() {
        // Reads the cached lists, so when only one category was refreshed the others are counted
        // from their last refresh. For example, if finance just emptied while shopping still holds
        // 2 apps, the content view stays.
        if (financeApps.size() == 0 && shoppingApps.size() == 0 && othersApps.size() == 0) {
            showEmptyView();
        } else {
            showContentView();
        }
    }

    private void showEmptyView() {
        scrollLauncherContent.setVisibility(View.GONE);
        rlEmptyLauncher.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        scrollLauncherContent.setVisibility(View.VISIBLE);
        rlEmptyLauncher.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread, so the view updates below are allowed. A change event reloads
     * just its own category and lets the host refresh. launcher_app_loaded reloads all three and
     * tells the host to start its check, and any other name only reaches updateEmptyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageEntry event) {
        String name = event.getName();
        Logger.info("PayGuardLauncherFragment", "onMessageEvent: " + event.getName());
        if (name.equals("launcher_finance_changed")) {
            refreshFinanceCard();
            refreshActivityState();
        } else if (name.equals("launcher_shopping_changed")) {
            refreshShoppingCard();
            refreshActivityState();
        } else if (name.equals("launcher_others_changed")) {
            refreshOthersCard();
            refreshActivityState();
        } else if (name.equals("launcher_app_loaded")) {
            refreshFinanceCard();
            refreshShoppingCard();
            refreshOthersCard();
            if (getActivity() instanceof PayGuardActivity) {
                ((PayGuardActivity) getActivity()).startCheck();
            } else if (getActivity() instanceof PayGuardShortCutActivity) {
                ((PayGuardShortCutActivity) getActivity()).startCheck();
            }
        }
        // Runs for every event name, after any refresh above has replaced the cached lists.
        updateEmptyView();
    }

    /**
     * Shown when an app is tapped without a network; OK, back or search dismiss it, and it is
     * cancelable.
     */
    private void showNoNetworkDialog() {
        new AlertDialog2.AlertDialogBuilder(getActivity())
            .setTitle(R.string.payguard_no_network)
            .setMessage(R.string.network_error_send_super_key)
            .setCancelable(true)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes back and search here after dismissing; other keys
                    // fall through to default handling.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            })
            .create()
            .show();
    }

    /**
     * Returns the pixel width of the default display, read through the host activity's window
     * manager; needs the fragment attached, since getActivity is dereferenced.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        return width;
    }

    @Override
    public void onResume() {
        super.onResume();
            // Opens the rate screen at most once. The first normal app launch moves the launch
            // count from 0 to 1, and the next onResume here sees 1, sets 2 and opens
            // RateDialogActivity, so later resumes skip it. It also requires the never-show flag
            // to be off and a premium or beta build.
            if (!AppPrefs.getNeverShowRateRecommend() && (AntiSpamEnv.isPremiumBuild() || AntiSpamEnv.isBetaBuild())) {
                if (AppPrefs.getPayguardAppLaunchNum() == 1) {
                    AppPrefs.setPayguardAppLaunchNum(2);
                    Intent i = new Intent(getActivity(), RateDialogActivity.class);
                    i.putExtra("rate_extra_from", "FromPayguard");
                    startActivity(i);
                }
            }
        // Both run on each resume; updateSpanCount does nothing outside shortcut mode.
        updateEnabledState();
        updateSpanCount();
    }

    // In shortcut mode, switch to four columns once any card holds more than nine apps, and back to three otherwise.
    private void updateSpanCount() {
        // With 3 columns and card counts of 10, 2 and 0, the first test passes and the grid goes
        // to 4. It returns to 3 only when every card holds 9 or fewer, for example after a removal
        // leaves 9, 2 and 0.
        if (isShortcut) {
            int first = financeCard.cardAdapter.getItemCount();
            int second = shoppingCard.cardAdapter.getItemCount();
            int third = othersCard.cardAdapter.getItemCount();

            if (spanCount == 3) {
                if (first > 9 || second > 9 || third > 9) {
                    spanCount = 4;
                    switchedToFourColumns = true;
                    switchedToThreeColumns = false;
                }
            } else if (spanCount == 4) {
                if (first <= 9 && second <= 9 && third <= 9) {
                    spanCount = 3;
                    switchedToFourColumns = false;
                    switchedToThreeColumns = true;
                }
            }

            // New GridLayoutManagers are set on every call, even when spanCount did not change,
            // and all three adapters rebind their items in the new layout.
            financeCard.cardRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            shoppingCard.cardRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            othersCard.cardRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            financeCard.cardAdapter.notifyDataSetChanged();
            shoppingCard.cardAdapter.notifyDataSetChanged();
            othersCard.cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one category card's views, adapter and item listener, and wires its edit, close and
     * remove buttons. Only one card is editable at a time, because entering edit mode dims and
     * disables the other two.
     */
    class LauncherCard {
        private View cardView;
        private RecyclerView cardRecyclerView;
        private CheckableAppAdapter cardAdapter;
        /**
         * Kept so that enableButtons can reattach the listener that disableButtons removed.
         */
        private RecyclerItemAdapter.ItemListener itemClickListener;

        TextView cardName;
        TextView editButton;
        ImageView closeButton;
        ImageView removeButton;
        TextView selectedCountText;

        int cardType;

        public LauncherCard(int cardType, View cardView, RecyclerView cardRecyclerView, CheckableAppAdapter cardAdapter, RecyclerItemAdapter.ItemListener itemClickListener, TextView cardName, TextView editButton, ImageView closeButton, ImageView removeButton) {
            this.cardType = cardType;
            this.cardView = cardView;
            this.cardRecyclerView = cardRecyclerView;
            this.cardAdapter = cardAdapter;
            this.itemClickListener = itemClickListener;

            this.cardName = cardName;
            this.editButton = editButton;
            this.closeButton = closeButton;
            this.removeButton = removeButton;

            // The selected-count label lives inside this card's view; close and remove hide it,
            // and updateSelectedCount shows it.
            selectedCountText = (TextView) cardView.findViewById(R.id.tv_selected);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherCard.this.editButton.setVisibility(View.INVISIBLE);
                    LauncherCard.this.cardName.setVisibility(View.INVISIBLE);
                    LauncherCard.this.closeButton.setVisibility(View.VISIBLE);
                    LauncherCard.this.removeButton.setVisibility(View.VISIBLE);

                    // Select mode starts empty: both the item flags and the shared position set
                    // are reset, so nothing ticked in an earlier edit carries over.
                    cardAdapter.setSelectable(true);
                    cardAdapter.clearSelections();
                    selectedPositions.clear();
                    cardView.setBackgroundDrawable(getResources().getDrawable(R.drawable.payguard_launchercard_background_edit));
                    // Dims the two other cards to half opacity and disables them, so the shared
                    // selectedPositions can only hold positions from this card.
                    if (cardType == TYPE_FINANCE) {
                        shoppingCard.cardView.setAlpha(0.5f);
                        othersCard.cardView.setAlpha(0.5f);
                        ViewUtils.setViewGroupEnabled(false, (ViewGroup) shoppingCard.cardView);
                        ViewUtils.setViewGroupEnabled(false, (ViewGroup) othersCard.cardView);
                    }else if (cardType == TYPE_SHOPPING) {
                        financeCard.cardView.setAlpha(0.5f);
                        othersCard.cardView.setAlpha(0.5f);
                        ViewUtils.setViewGroupEnabled(false, (ViewGroup) financeCard.cardView);
                        ViewUtils.setViewGroupEnabled(false, (ViewGroup) othersCard.cardView);
                    }else if (cardType == TYPE_OTHERS) {
                        financeCard.cardView.setAlpha(0.5f);
                        shoppingCard.cardView.setAlpha(0.5f);
                        ViewUtils.setViewGroupEnabled(false, (ViewGroup) financeCard.cardView);
                        ViewUtils.setViewGroupEnabled(false, (ViewGroup) shoppingCard.cardView);
                    }
                    // This rebind makes convert show checkboxes in place of the badges.
                    cardAdapter.notifyDataSetChanged();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherCard.this.editButton.setVisibility(View.VISIBLE);
                    LauncherCard.this.cardName.setVisibility(View.VISIBLE);
                    LauncherCard.this.closeButton.setVisibility(View.INVISIBLE);
                    LauncherCard.this.removeButton.setVisibility(View.INVISIBLE);

                    // Leaves select mode without clearing item flags or selectedPositions. convert
                    // ignores the flags outside select mode, and the edit button clears both on
                    // the next entry.
                    cardAdapter.setSelectable(false);
                    cardView.setBackgroundDrawable(getResources().getDrawable(R.drawable.payguard_launchercard_background));
                    financeCard.cardView.setAlpha(1f);
                    shoppingCard.cardView.setAlpha(1f);
                    othersCard.cardView.setAlpha(1f);
                    ViewUtils.setViewGroupEnabled(true, (ViewGroup) financeCard.cardView);
                    ViewUtils.setViewGroupEnabled(true, (ViewGroup) shoppingCard.cardView);
                    ViewUtils.setViewGroupEnabled(true, (ViewGroup) othersCard.cardView);
                    selectedCountText.setVisibility(View.GONE);
                    cardAdapter.notifyDataSetChanged();
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherCard.this.editButton.setVisibility(View.VISIBLE);
                    LauncherCard.this.cardName.setVisibility(View.VISIBLE);
                    LauncherCard.this.closeButton.setVisibility(View.INVISIBLE);
                    LauncherCard.this.removeButton.setVisibility(View.INVISIBLE);

                    cardAdapter.setSelectable(false);
                    cardView.setBackgroundDrawable(getResources().getDrawable(R.drawable.payguard_launchercard_background));
                    financeCard.cardView.setAlpha(1f);
                    shoppingCard.cardView.setAlpha(1f);
                    othersCard.cardView.setAlpha(1f);
                    ViewUtils.setViewGroupEnabled(true, (ViewGroup) financeCard.cardView);
                    ViewUtils.setViewGroupEnabled(true, (ViewGroup) shoppingCard.cardView);
                    ViewUtils.setViewGroupEnabled(true, (ViewGroup) othersCard.cardView);
                    selectedCountText.setVisibility(View.GONE);

                    // Positions are this card's adapter positions, passed along with cardType.
                    // With nothing ticked only a rebind is done. Otherwise, in shortcut mode
                    // updateSpanCount recomputes columns and rebinds all cards; outside it only
                    // this card rebinds.
                    if (selectedPositions.size() > 0) {
                        BillingAppHelper.getInstance().onCategoriesChanged(getActivity(), cardType, selectedPositions);
                        if(isShortcut){
                            updateSpanCount();
                        }else{
                            cardAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(getActivity(), R.string.payguard_toast_removed, Toast.LENGTH_LONG).show();
                    } else {
                        cardAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Called from disableLauncher; setting a null item listener stops this card's app taps
         * from reaching the click handler.
         */
        public void disableButtons() {
            editButton.setEnabled(false);
            closeButton.setEnabled(false);
            removeButton.setEnabled(false);
            cardAdapter.setListener(null);
        }

        public void enableButtons() {
            editButton.setEnabled(true);
            closeButton.setEnabled(true);
            removeButton.setEnabled(true);
            cardAdapter.setListener(itemClickListener);
        }
    }

    /**
     * Builds one card from its layout; every card uses the same child ids, so lookups go through
     * the card's own view. The grid uses the current spanCount. The adapter binds icons, names and
     * either badges or checkboxes, and the item listener either toggles selection or opens the
     * app.
     */
    LauncherCard createCategoryCard(final int cardType, View root, int id, int titleResId, List<AppInfo> data){
        View view = root.findViewById(id);
        TextView cardName = ((TextView) view.findViewById(R.id.tv_card_name));
        cardName.setText(titleResId);
        RecyclerView cardRecyclerView = (RecyclerView) view.findViewById(R.id.id_payguard_app_launcher);
        TextView editButton = ((TextView) view.findViewById(R.id.tv_card_edit));
        ImageView closeButton = (ImageView) view.findViewById(R.id.img_card_close);
        ImageView removeButton = (ImageView) view.findViewById(R.id.img_app_remove);

        cardRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        setupItemDecoration(cardRecyclerView);
        CheckableAppAdapter<AppInfo> cardAdapter = new CheckableAppAdapter<AppInfo>(getActivity(), R.layout.payguard_launcher_app_item, data) {
            @Override
            public void convert(ItemViewHolder holder, AppInfo item, List<Object> payloads) {
                // Only full binds are handled; a bind carrying payloads changes nothing.
                if (payloads == null || payloads.isEmpty()) {
                    holder.setImage(R.id.iv_app_icon, item.icon);
                    holder.setText(R.id.tv_app_name, item.packageName);
                    // In select mode the badge gives way to a checkbox whose image follows
                    // item.selected. Otherwise the checkbox is gone, and the badge shows the risk
                    // image when OverlayDetectionEngine.unsafePackages holds item.appName.
                    if (selectable) {
                        holder.setVisibility(R.id.iv_locked_mark, View.INVISIBLE);
                        holder.setVisibility(R.id.app_check_mark, View.VISIBLE);
                        if (item.selected) {
                            holder.setImage(R.id.app_check_mark, getResources().getDrawable(R.drawable.btn_payguard_checkbox_checked));
                        } else {
                            holder.setImage(R.id.app_check_mark, getResources().getDrawable(R.drawable.btn_payguard_checkbox_uncheck));
                        }
                    } else {
                        if (OverlayDetectionEngine.unsafePackages.contains(item.appName)) {
                            holder.setImage(R.id.iv_locked_mark, getResources().getDrawable(R.drawable.img_payguard_badge_risk));
                        } else {
                            holder.setImage(R.id.iv_locked_mark, getResources().getDrawable(R.drawable.img_payguard_badge));
                        }
                        holder.setVisibility(R.id.iv_locked_mark, View.VISIBLE);
                        holder.setVisibility(R.id.app_check_mark, View.GONE);
                    }
                }
            }
        };
        RecyclerItemAdapter.ItemListener itemClickListener = new RecyclerItemAdapter.ItemListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object data, int position) {
                // The mode comes from the adapter of the tapped view's parent rather than from the
                // captured cardAdapter.
                boolean appInSelectMode = isInSelectMode(view);
                AppInfo item = (AppInfo) data;
                if (appInSelectMode) {
                    ImageView select = (ImageView) view.findViewById(R.id.app_check_mark);
                    // Updates the checkbox image in place instead of rebinding. selectedPositions
                    // is a HashSet, so remove(position) boxes the int and removes that value, not
                    // an index.
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove(position);
                        item.selected = false;
                        select.setImageDrawable(getResources().getDrawable(R.drawable.btn_payguard_checkbox_uncheck));
                    } else {
                        selectedPositions.add(position);
                        item.selected = true;
                        select.setImageDrawable(getResources().getDrawable(R.drawable.btn_payguard_checkbox_checked));
                    }
                    // parent is the RecyclerView, which updateSelectedCount uses to reach its
                    // adapter and the card's label.
                    updateSelectedCount(parent);
                } else {
                    // Normal taps need a network; without one the dialog shows and nothing is
                    // launched.
                    if (!ActivityUtil.isNetworkAvailable(getActivity())) {
                        showNoNetworkDialog();
                        return;
                    }
                    // For a flagged app, a found VirusAppInfo opens the scan detail screen with
                    // its fields as extras. If none is found, the system uninstall prompt for that
                    // package is started instead.
                    if (OverlayDetectionEngine.unsafePackages.contains(item.appName)) {
                        VirusAppInfo appInfo = BillingAppHelper.getInstance().getVirusAppInfo(item.appName);
                        if (appInfo != null) {
                            Intent intent = new Intent(getActivity(), ScanDetailActivity.class);
                            intent.putExtra("KEY_VIRUS_NAME", appInfo.getDetail());
                            intent.putExtra("KEY_PACKAGE_NAME", appInfo.getPackageName());
                            intent.putExtra("KEY_APP_NAME", appInfo.getAppName());
                            intent.putExtra("KEY_LEAK_BITS", appInfo.getLeakBits());
                            intent.putExtra("KEY_FILE_PATH", appInfo.getFilePath());
                            intent.putExtra("KEY_TYPE", appInfo.getType());
                            intent.putExtra("KEY_VIRUS_TYPE", appInfo.getVirusType());
                            intent.putExtra("KEY_HIGH_VUL_LIST", appInfo.getHighVulList());
                            intent.putExtra("KEY_MEDIUM_VUL_LIST", appInfo.getMediumVulList());
                            intent.putExtra("KEY_LOW_VUL_LIST", appInfo.getLowVulList());
                            intent.putExtra("KEY_FLAG", "From Payguard Launcher");
                            startActivity(intent);
                        } else {
                            getActivity().startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item.appName)));
                        }
                    } else {
                        // On the first normal launch the prompt time moves from -1 to 0 and the
                        // launch count from 0 to 1, which arms the rate screen in onResume. Later
                        // launches leave both values as they are.
                        if (AppPrefs.getPayguardPromptTime() == -1) {
                            AppPrefs.setPayguardPromptTime(0);
                        }
                        int appLaunchNum = AppPrefs.getPayguardAppLaunchNum();
                        if (appLaunchNum == 0) {
                            AppPrefs.setPayguardAppLaunchNum(++appLaunchNum);
                        }
                        PayGuardLaunchingActivity.start(getActivity(), item.icon, item.appName, item.packageName);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object data, int position) {
                // Long presses are not consumed.
                return false;
            }
        };
        cardAdapter.setListener(itemClickListener);
        cardRecyclerView.setAdapter(cardAdapter);
        // The listener is stored in the card as well as set on the adapter, so enableButtons can
        // restore it after a disable.
        return new LauncherCard(cardType, view, cardRecyclerView, cardAdapter, itemClickListener, cardName, editButton, closeButton, removeButton);
    }

    /**
     * Takes the RecyclerView of the tapped card, reads its adapter's selectable flag, then looks
     * for tv_selected in the RecyclerView's parent. With 2 positions ticked in select mode, the
     * label shows payguard_app_selected formatted with 2. With 0 ticked, or outside select mode,
     * the label is hidden.
     */
    void updateSelectedCount(View itemView) {
        boolean cardEditable = false;
        if (itemView instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) itemView).getAdapter();
            if (adapter instanceof CheckableAppAdapter) {
                cardEditable = ((CheckableAppAdapter) adapter).selectable;
            }
        }

        View card = (View) itemView.getParent();
        if(card != null) {
            TextView selectedNum = (TextView) card.findViewById(R.id.tv_selected);
            if (selectedNum != null) {
                if (selectedPositions.size() > 0 && cardEditable) {
                    selectedNum.setText(String.format(getResources().getString(R.string.payguard_app_selected), selectedPositions.size()));
                    selectedNum.setVisibility(View.VISIBLE);
                } else {
                    selectedNum.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This adapter adds a selection mode to RecyclerItemAdapter. The outer fragment reads
     * selectable directly to decide how clicks and binds behave.
     */
    public abstract class CheckableAppAdapter<T> extends RecyclerItemAdapter<T> {

        /**
         * Read directly by convert, isInSelectMode and updateSelectedCount. setSelectable changes
         * it without rebinding, so callers call notifyDataSetChanged themselves.
         */
        public boolean selectable = false;

        public CheckableAppAdapter(Context context, int layId, List<T> data) {
            super(context, layId, data);
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        /**
         * Replaces the adapter's list reference with the given list and rebinds every item.
         */
        void setData(List<T> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Resets selected on every item without rebinding. Each element is cast to AppInfo, so
         * this works only for adapters holding AppInfo data.
         */
        void clearSelections() {
            for (Iterator<T> it = this.data.iterator(); it.hasNext();) {
                AppInfo appInfo = (AppInfo) it.next();
                appInfo.selected = false;
            }
        }
    }

}
