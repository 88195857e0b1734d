/*
 * Binds FeatureCard items to RecyclerView rows that are all inflated from one card layout, filling
 * icon, name, description, status text and scanning indicator from each card's id and status. The
 * optional entrance animation works in two steps: binding hides each new card and queues a
 * PendingCardAnimation whose delay grows by 100 ms per completed row, and calling schedule on a
 * queued entry posts the push-up animation that makes the card visible again. When the animation
 * scheduled as last ends, it clears the animations of every queued card. Colors and the
 * enabled-label text are read from resources once, in the constructor.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeatureCardAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;

    private List<FeatureCard> items;

    private int featureNameColor;
    private int expiredNameColor;

    private int featureDescColor;
    private int expiredDescColor;

    private String statusText;

    /**
     * Delay in milliseconds for the next queued animation; it only grows, by 100 after each full
     * row, and is never reset in this class.
     */
    private int animationOffset = 0;
    private boolean animationEnabled = false;
    private Context context;
    /**
     * Cards per row, used by animateView to find the end of a row; it must not be 0 because it is
     * a modulo divisor.
     */
    private int columns = 1;

    private List<PendingCardAnimation> animators = new ArrayList<PendingCardAnimation>();

    /**
     * Holds card ids rather than positions: an id already present here is not animated again when
     * its row is rebound.
     */
    private List<Integer> animatedPositions = new ArrayList<Integer>();

    /**
     * Attached to each push-up animation; every instance logs when its animation ends, but only
     * the one created with isLast true clears animations.
     */
    private class FeatureCardAnimationListener implements Animation.AnimationListener {
        private boolean mIsLast = false;

        private View view;

        private int position = 0;

        public FeatureCardAnimationListener(View v, int pos, boolean isLast) {
            view = v;
            mIsLast = isLast;
            position = pos;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Logger.info("FeatureCardAdapter", "Position: " + position + ", endAnimation: " + view.toString() + ", mIsLast: " + mIsLast);
            // When the last card's animation ends, clearAnimation removes the animation from every
            // queued view, including any still running.
            if (mIsLast) {
                if (animators != null && animators.size() > 0) {
                    for (PendingCardAnimation pc : animators) {
                        pc.view.clearAnimation();
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

    }

    /**
     * One card waiting to be revealed: the hidden view, its delay in ms and the adapter position
     * it was bound at.
     */
    protected class PendingCardAnimation {
        private View view;
        private int delay;
        private Runnable pendingRunnable;
        private boolean last;
        private int position;

        public PendingCardAnimation(View v, int position, int delay) {
            this.view = v;
            this.delay = delay;
            this.position = position;
        }

        /**
         * Pass last as true for the final entry scheduled so its end listener clears all queued
         * animations; the runnable reads the flag through PendingCardAnimation.this when it runs.
         */
        public void schedule(boolean last) {
            this.last = last;
            pendingRunnable = new Runnable() {

                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    Animation pushUp = AnimationUtils.loadAnimation(context, R.anim.feature_card_push_up);
                    pushUp.setAnimationListener(new FeatureCardAnimationListener(view, position, PendingCardAnimation.this.last));
                    view.startAnimation(pushUp);
                }
            };
            // Posts to the view's message queue, so with delay 100 the card is made visible and
            // animated about 100 ms later on the UI thread.
            view.postDelayed(pendingRunnable, delay);
        }
    }

    /**
     * True only for status -11; bindCard then uses the expired description color and keeps the
     * scanning indicator hidden.
     */
    private boolean isNoStatus(int status) {
        switch (status) {
            case -11:
                return true;
            default:
                return false;
        }
    }

    private void animateView(View v, int id, int position) {
        // Queues a card only when animation is on, the id is non-negative and the id was not
        // queued before; otherwise the view's visibility is left as it was.
        if (animationEnabled && id >= 0 && !animatedPositions.contains(id)) {
            animatedPositions.add(id);
            // The card stays invisible until its PendingCardAnimation is scheduled and runs.
            v.setVisibility(View.INVISIBLE);
            PendingCardAnimation animator = new PendingCardAnimation(v, position, animationOffset);
            animators.add(animator);
            // Adds 100 ms after the last card of each row. Example with columns = 2: positions 0
            // and 1 get delay 0, the offset then becomes 100 so positions 2 and 3 get 100, and
            // positions 4 and 5 get 200.
            if ((position + 1) % columns == 0) {
                animationOffset += 100;
            }
        }
    }

    public CardViewHolder inflateCard(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.feature_card_item, parent, false);
        CardViewHolder holder = new CardViewHolder(view);
        return holder;
    }

    public List<PendingCardAnimation> getAnimators() {
        return animators;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Sets every holder field on each bind because RecyclerView reuses holders; the status and
     * label views are first reset to GONE so a recycled row does not keep the previous card's
     * state.
     */
    public void bindCard(CardViewHolder holder, int position) {
        FeatureCard fc = items.get(position);
        animateView(holder.itemView, fc.getId(), position);
        holder.nameView.setTextColor(featureNameColor);

        // For languages whose code contains ru, setTypeface(null) switches the description and
        // label to the default typeface.
        if (ActivityUtil.getLanguage(context).toLowerCase(Locale.ENGLISH).contains("ru")) {
            holder.descView.setTypeface(null);
            holder.jafView.setTypeface(null);
        }

        holder.descView.setTextColor(featureDescColor);
        holder.jafView.setText(statusText);
        holder.jafView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        holder.cardLayout.setOnClickListener(fc.getClickListener());

        switch (fc.getId()) {
            case 0:
                holder.iconView.setImageResource(R.drawable.icon_feature_security_scan_grey);
                holder.nameView.setText(R.string.premium_security_scanner);
                // Only card 0 checks the scanner; while a scan runs the model's status is set to
                // -20, so the change stays on the FeatureCard after its row is recycled.
                ScanAgent agent = ScanAgent.getInstance();
                if (agent != null && agent.isRunning()) {
                    // -20 marks the card as scanning
                    fc.setStatus(-20);
                    // With media scan on no percentage is shown; otherwise the agent's progress
                    // appears as text such as 45%.
                    if (agent.isMediaScanEnabled()) {
                        holder.statusView.setVisibility(View.GONE);
                    } else {
                        holder.statusView.setVisibility(View.VISIBLE);
                        Logger.debug("FeatureCardAdapter", "refreshScannerCards getView, process: " + agent.getProgress());
                        holder.statusView.setText(agent.getProgress() + "%");
                    }
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.icon_feature_wifi_checker_control);
                holder.nameView.setText(R.string.wifi_checker);
                break;
            case 4:
                holder.iconView.setImageResource(R.drawable.ico_feature_threat_ldp);
                holder.nameView.setText(R.string.antitheft_title);
                break;
            case 6:
                holder.iconView.setImageResource(R.drawable.ico_feature_social_privacy);
                holder.nameView.setText(R.string.feature_fpsa);
                break;
            case 7:
                holder.iconView.setImageResource(R.drawable.ico_feature_sys_tuner);
                holder.nameView.setText(R.string.optimizer_title);
                break;
            case 8:
                holder.iconView.setImageResource(R.drawable.ico_feature_app_manager);
                holder.nameView.setText(R.string.app_manager);
                break;
            case 10:
                holder.iconView.setImageResource(R.drawable.ico_feature_surf_parental_control);
                holder.nameView.setText(R.string.content_shield);
                break;
            case 11:
                holder.iconView.setImageResource(R.drawable.ico_feature_parental_control);
                holder.nameView.setText(R.string.parental_controls);
                break;
            case 12:
                holder.iconView.setImageResource(R.drawable.icon_payguard);
                holder.nameView.setText(R.string.mainui_payguard_feature);
                break;
            default:
                break;
        }

        // A null title is set as it is, so Html.fromHtml is only called on non-null text, which it
        // parses as HTML markup.
        if (fc.getTitle() == null) {
            holder.descView.setText(fc.getTitle());
        } else {
            holder.descView.setText(Html.fromHtml(fc.getTitle()));
        }

        boolean isCardItemNotDisplay = isNoStatus(fc.getStatus());
        if (isCardItemNotDisplay) {
            holder.descView.setTextColor(expiredDescColor);
        }

        // The scanning state swaps the icon for the scanning view; INVISIBLE keeps the icon's
        // space so the row layout does not shift.
        if (fc.getStatus() == -20 && !isCardItemNotDisplay) {
            holder.iconView.setVisibility(View.INVISIBLE);
            ActivityUtil.setViewVisibility(holder.scanningView, View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.scanningView.setVisibility(View.GONE);
        }

        // The label text was chosen in the constructor and hidden above, so it shows only on
        // enabled cards.
        if (fc.isEnabled()) {
            holder.jafView.setVisibility(View.VISIBLE);
        }
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public FeatureCardAdapter(Context context, List<FeatureCard> items, boolean isPendingShowAnimation) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.animationEnabled = isPendingShowAnimation;
        this.items = items;

        Resources res = context.getResources();

        this.featureNameColor = res.getColor(R.color.dashboard_txt_feature_name);
        this.expiredNameColor = res.getColor(R.color.dashboard_txt_feature_name_expired);

        this.featureDescColor = res.getColor(R.color.dashboard_txt_feature_desc);
        this.expiredDescColor = res.getColor(R.color.dashboard_txt_feature_desc_expired);

        // Devices reporting telephony get one enabled-label string and others get the second;
        // every card in this adapter shares the chosen text.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            this.statusText = res.getString(R.string.main_systemtuner_jaf_enabled);
        } else {
            this.statusText = res.getString(R.string.main_systemtuner_ps_enabled);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cvh = (CardViewHolder) holder;
        bindCard(cvh, position);
    }

    /**
     * RecyclerView passes the view type as the second argument; inflateCard ignores it, so every
     * row uses feature_card_item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        RecyclerView.ViewHolder holder = inflateCard(parent, position);
        return holder;
    }

    /**
     * Looks up each child view once per inflated row so binding does not search the view tree
     * again; the casts require the layout's views to have these types.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardLayout;
        ImageView iconView;
        TextView nameView;
        TextView descView;
        View scanningView;
        TextView statusView;
        TextView jafView;

        CardViewHolder(View view) {
            super(view);

            cardLayout = (LinearLayout) view.findViewById(R.id.ll_feature_card);
            iconView = (ImageView) view.findViewById(R.id.iv_feature_icon);
            nameView = (TextView) view.findViewById(R.id.tv_feature_name);
            descView = (TextView) view.findViewById(R.id.tv_feature_desc);
            scanningView = view.findViewById(R.id.iv_feature_status_scanning);
            statusView = (TextView) view.findViewById(R.id.tv_feature_status);
            jafView = (TextView) view.findViewById(R.id.tv_jaf);

            cardLayout.setVisibility(View.VISIBLE);
        }
    }
}
