/*
 * Binds search results to three kinds of row, chosen by each GameItem's view type. Game rows show
 * the name, a bought mark, the download state and a button, and they reuse their views through an
 * ItemHolder kept in the view's tag. Media rows and ad rows are both a single reused TextView; an
 * ad row looks up its title by the game's crc_sign_id in adTitles. The adapter reads a task's
 * state only when a row is bound, so new progress shows only after the list redraws that row.
 */
package com.lorrenia.mgps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.snowdream.android.app.downloader.DownloadTask;
import com.lorrenia.android.app.common.servcie.DownloadService;
import com.lorrenia.android.app.mgsim.wufun.R;
import com.lorrenia.mgps.Util.StringUtils;
import com.lorrenia.mgps.Util.UtilsMy;
import com.lorrenia.mgps.db.dao.PurchasedListDao;
import com.lorrenia.mgps.dto.SearchResultAdinfo;
import com.lorrenia.mgps.model.GameItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the search results: a game with its download (view type 0), a line on its
 * pictures or video (1), and the label above the ad game (2).
 */
public class GameListAdapter extends BaseAdapter {

    /**
     * Told the adapter's own search keyword, the same for every row, when a game row is tapped.
     */
    public interface KeywordListener {
        void onKeywordTap(String keyword);
    }

    public static class ItemHolder {
        public TextView nameText;
        public TextView boughtText;
        public TextView sizeText;
        public TextView speedText;
        public ProgressBar downloadProgress;
        public ProgressBar pauseProgress;
        public Button downloadButton;
    }

    private final Context context;
    private final String keyword;
    /**
     * The owner fills this list directly through getItems, then has to call notifyDataSetChanged
     * for the rows to show the change.
     */
    private final List<GameItem> items = new ArrayList<>();
    /**
     * Maps a game's crc_sign_id to its ad title; a later ad for the same game replaces the earlier
     * title.
     */
    private final Map<String, String> adTitles = new HashMap<>();
    private KeywordListener keywordListener;

    public GameListAdapter(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
    }

    public List<GameItem> getItems() {
        return items;
    }

    public void setKeywordListener(KeywordListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    /** Keeps the ad's label for the row above its game. */
    public void addAd(SearchResultAdinfo ad) {
        if (ad.getGame_info() != null) {
            adTitles.put(ad.getGame_info().getCrc_sign_id(), ad.getTitle());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GameItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Each value getItemViewType returns must lie from 0 to 2, or the ListView cannot recycle
        // the rows.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameItem item = items.get(position);
        // ListView recycles views per view type, so for types 1 and 2 a non-null convertView is
        // always a label TextView.
        if (item.getViewType() != 0) {
            TextView label = (TextView) (convertView != null ? convertView : LayoutInflater
                    .from(context).inflate(R.layout.search_label_item, parent, false));
            // An ad row whose game has no kept title gets null, which leaves the label empty.
            label.setText(item.getViewType() == 2 ? adTitles.get(item.getCrc_sign_id())
                    : describeMedia(item));
            return label;
        }
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_game_item, parent, false);
            holder = new ItemHolder();
            holder.nameText = convertView.findViewById(R.id.gameName);
            holder.boughtText = convertView.findViewById(R.id.boughtText);
            holder.sizeText = convertView.findViewById(R.id.sizeText);
            holder.speedText = convertView.findViewById(R.id.speedText);
            holder.downloadProgress = convertView.findViewById(R.id.downloadProgress);
            holder.pauseProgress = convertView.findViewById(R.id.pauseProgress);
            holder.downloadButton = convertView.findViewById(R.id.downloadButton);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.nameText.setText(item.getGame_name());
        // Looked up in purchased_list on every bind, so a purchase saved elsewhere shows at the
        // next redraw.
        boolean bought = PurchasedListDao.getInstance().find(item.getGame_id()) != null;
        holder.boughtText.setVisibility(bought ? View.VISIBLE : View.GONE);
        showTask(holder, item);
        // A new listener is set on every bind, because a recycled row may now show a different
        // game.
        holder.downloadButton.setOnClickListener(new DownloadClick(item));
        // A tap anywhere else on the row reports the search keyword, not the game.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keywordListener != null) {
                    keywordListener.onKeywordTap(keyword);
                }
            }
        });
        return convertView;
    }

    /**
     * Joins the two parts with " · ": three pictures and a video give the pictures text, then " ·
     * ", then the video text. With neither, the result is "".
     */
    private String describeMedia(GameItem item) {
        String text = "";
        if (item.getPic_info() != null && item.getPic_info().size() > 0) {
            text = context.getString(R.string.media_pictures, item.getPic_info().size());
        }
        if (StringUtils.hasText(item.getVedio_url())) {
            text += (text.isEmpty() ? "" : " · ") + context.getString(R.string.media_video);
        }
        return text;
    }

    private void showTask(ItemHolder holder, GameItem item) {
        DownloadTask task = item.getTask();
        // An item without a task counts as status 0, which matches none of the service's states,
        // so the row shows its size text and the download label.
        int status = task == null ? 0 : task.getStatus();
        boolean downloading = status == DownloadService.STATUS_DOWNLOADING;
        boolean paused = status == DownloadService.STATUS_PAUSED;
        holder.downloadProgress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.pauseProgress.setVisibility(paused ? View.VISIBLE : View.GONE);
        holder.speedText.setVisibility(downloading ? View.VISIBLE : View.GONE);
        if (downloading || paused) {
            // Shows bytes done over total, such as "5.0MB/20.0MB" for 5,242,880 of 20,971,520.
            holder.sizeText.setText(UtilsMy.formatSize(task.getCurrentSize()) + "/"
                    + UtilsMy.formatSize(task.getSize()));
            (downloading ? holder.downloadProgress : holder.pauseProgress)
                    .setProgress((int) task.getProgress());
            // The speed stays null until the service's first progress event, and it shows as blank
            // until then.
            holder.speedText.setText(task.getSpeed() == null ? "" : task.getSpeed() + "/S");
        } else {
            // Outside downloading and paused, the row shows the item's own size text rather than
            // task bytes.
            holder.sizeText.setText(context.getString(R.string.size_mb, item.getSize()));
        }
        // Pause while downloading, resume while paused, finished when done, and download in every
        // other case.
        holder.downloadButton.setText(downloading ? R.string.pause : paused ? R.string.resume
                : status == DownloadService.STATUS_FINISHED ? R.string.finished : R.string.download);
    }

    /** Starts the game's download, or pauses it while it downloads. */
    private static class DownloadClick implements View.OnClickListener {

        private final GameItem item;

        DownloadClick(GameItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            DownloadTask task = item.getTask();
            // Only a running download pauses; any other status goes to start, which ignores
            // finished tasks.
            if (task != null && task.getStatus() == DownloadService.STATUS_DOWNLOADING) {
                UtilsMy.stopDownload(task);
                return;
            }
            // A game with no task gets a new one keyed by its crc_sign_id; if the service already
            // holds a task under that id, start carries on with the held one.
            if (task == null) {
                task = new DownloadTask();
                task.setCrc_link_type_val(item.getCrc_sign_id());
                task.setName(item.getGame_name());
                task.setUrl(item.getDownload_url());
                task.setShowSize(item.getSize());
            }
            DownloadService.instance().start(task);
        }
    }
}
