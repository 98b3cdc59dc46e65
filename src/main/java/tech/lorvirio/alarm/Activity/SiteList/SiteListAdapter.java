/*
 * Shows sites as cards in a RecyclerView, each with a name and a phone number. Tapping a card
 * makes that site the current one, in SessionManager's static field and as JSON in shared
 * preferences, then opens MainActivity with the same JSON as an extra. Tapping the delete icon
 * hands the site to the caller's listener instead. The list passed in is read in place, so the
 * caller owns it and its contents set the item count.
 */
package tech.lorvirio.alarm.Activity.SiteList;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

import tech.lorvirio.alarm.Activity.MainActivity;
import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.ViewIds;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.SessionManager;

public final class SiteListAdapter extends RecyclerView.Adapter<SiteListAdapter.SiteViewHolder> {
    private final Context context;
    private final List<Site> sites;
    private final OnSiteActionListener listener;

    /**
     * Callback for the delete icon. The adapter never removes the site from its list itself, so
     * the implementer must do that and notify the adapter.
     */
    public interface OnSiteActionListener {
        void onDeleteClick(View view, Site item);
    }

    public SiteListAdapter(Context context, List<Site> sites, OnSiteActionListener listener) {
        this.context = context;
        this.sites = sites;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SiteViewHolder holder, int position) {
        final Site site = sites.get(position);

        holder.getSiteNameView().setText(site.getSiteName());
        // The stored phone has no prefix; the fixed "+216 " text is added only for display, and
        // the Site keeps the bare number.
        holder.getSitePhoneView().setText("+216 "+site.getPhone());
        // A new listener is set on each bind and replaces the one from the holder's previous
        // position, so a recycled holder never acts on an old site.
        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Passes the holder's delete view, which is the view that was clicked, with the
                // site captured at bind time.
                SiteListAdapter.this.listener.onDeleteClick(holder.getDeleteButton(), site);
            }
        });

        holder.getCardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(context, MainActivity.class );
                intent.putExtra("site", new Gson().toJson(site));

                // Remember the chosen site as the current one
                SessionManager.setCurrentSite(site);
                // The static field and the pref are both written before startActivity, so
                // MainActivity can read the chosen site either way. The pref key is "CurrentUser"
                // although it holds a site's JSON.
                SessionManager.getInstance().setPref(context, "CurrentUser", new Gson().toJson(site));
                context.startActivity(intent);
            }
        });
    }


    @Override
    public SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_site_list, parent, false);
        return new SiteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.sites.size();
    }

    public final class SiteViewHolder extends RecyclerView.ViewHolder {
        private final TextView siteNameView;
        private final TextView sitePhoneView;
        private final ImageView deleteButton;
        private final CardView cardView;

        /**
         * The views are looked up once per holder so binding does not repeat findViewById. A view
         * of a different type in the layout throws ClassCastException here.
         */
        public SiteViewHolder(View itemView) {
            super(itemView);
            this.siteNameView = itemView.findViewById(ViewIds.siteName);
            this.sitePhoneView = itemView.findViewById(ViewIds.sitePhone);
            this.deleteButton = itemView.findViewById(ViewIds.delete);
            this.cardView = itemView.findViewById(ViewIds.cardView);

        }

        public final CardView getCardView() {
            return this.cardView;
        }

        public TextView getSiteNameView() {
            return this.siteNameView;
        }
        public TextView getSitePhoneView() {
            return this.sitePhoneView;
        }
        public final ImageView getDeleteButton() {
            return this.deleteButton;
        }
    }
}
