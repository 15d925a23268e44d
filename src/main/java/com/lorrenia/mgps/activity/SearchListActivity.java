/*
 * Drives a game search screen: text typed into searchInput fetches suggestions in the background,
 * and picking or submitting one runs a paged search whose rows fill resultList, with optional ad
 * rows and media rows. Network calls run in @Background methods, which hand their data to
 * @UiThread methods. Those methods switch between the suggestion list and the loading, failed and
 * result layouts. Download tasks are held in taskMap and downloadTasks, attached to matching
 * GameItem rows, and kept current by DownloadEvent messages from the event bus. initViews must run
 * first, since it sets context, searchService, items and both adapters that every other method
 * uses.
 */
package com.lorrenia.mgps.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseFragmentActivity;
import com.github.snowdream.android.app.downloader.DownloadTask;
import com.lorrenia.android.app.common.db.dao.DownloadDao;
import com.lorrenia.android.app.common.servcie.DownloadService;
import com.lorrenia.android.app.common.toast.ToastHelper;
import com.lorrenia.android.app.common.utils.NetworkUtils;
import com.lorrenia.android.app.mgsim.wufun.R;
import com.lorrenia.mgps.Util.ChannelNavigator;
import com.lorrenia.mgps.Util.EventRegistry;
import com.lorrenia.mgps.Util.LogUtils;
import com.lorrenia.mgps.Util.RequestFactory;
import com.lorrenia.mgps.Util.StringUtils;
import com.lorrenia.mgps.Util.UserSession;
import com.lorrenia.mgps.Util.UtilsMy;
import com.lorrenia.mgps.adapter.GameListAdapter;
import com.lorrenia.mgps.customview.OnLoadMoreListener;
import com.lorrenia.mgps.customview.XListView2;
import com.lorrenia.mgps.db.dao.PurchasedListDao;
import com.lorrenia.mgps.db.dao.SearchRecordDao;
import com.lorrenia.mgps.db.tables.PurchasedListTable;
import com.lorrenia.mgps.db.tables.SearchRecordTable;
import com.lorrenia.mgps.dto.ClassfyTypeBean;
import com.lorrenia.mgps.dto.ClassifyGameTagBean;
import com.lorrenia.mgps.dto.CollectionBeanSub;
import com.lorrenia.mgps.dto.CommonRequestBean;
import com.lorrenia.mgps.dto.ResultMainBean;
import com.lorrenia.mgps.dto.SearchAutoDataBean;
import com.lorrenia.mgps.dto.SearchResultAdinfo;
import com.lorrenia.mgps.dto.SearchResultData;
import com.lorrenia.mgps.event.DownloadEvent;
import com.lorrenia.mgps.model.GameItem;
import com.lorrenia.mgps.rpc.SearchService;
import com.lorrenia.mgps.rpc.impl.SearchServiceFactory;
import com.mgsim.common.util.KeyboardHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnScrollListener to track the visible row range used by refreshProgress, and
 * KeywordListener so the result adapter can report a tapped keyword back to this screen.
 */
@EActivity(R.layout.search_list_activity)
public class SearchListActivity extends BaseFragmentActivity implements
        AbsListView.OnScrollListener, GameListAdapter.KeywordListener {

    private static String TAG = "SearchListActivity";

    @ViewById
    ImageView backIcon;
    @ViewById
    TextView titleText;
    @ViewById
    ScrollView tagPanel;
    @ViewById
    TagFlowLayout2 categoryTags;
    @ViewById
    TagFlowLayout2 languageTags;
    @ViewById
    XListView2 resultList;
    @ViewById
    EditText searchInput;
    @ViewById
    ImageView searchIcon;
    @ViewById
    ImageView clearInputIcon;
    @ViewById
    ListView suggestList;
    @ViewById
    LinearLayout resultLayout;
    @ViewById
    LinearLayout loadingLayout;
    @ViewById
    LinearLayout failedLayout;
    @ViewById
    ImageView failedImage;
    @ViewById
    View focusHolder;
    @ViewById
    View overlay;

    /**
     * Created in initViews; every network call on this screen goes through it.
     */
    SearchService searchService;

    @StringRes(resName = "net_excption")
    String netErrorText;
    @StringRes(resName = "connect_server_excption")
    String connectErrorText;
    private List<SearchAutoDataBean> suggestions;
    private SearchSuggestAdapter suggestAdapter;
    /**
     * After initViews this refers to the result adapter's own row list, so clearing or filling it
     * changes what the adapter shows.
     */
    private List<GameItem> items;
    private GameListAdapter resultAdapter;
    private Context context;
    InputMethodManager inputManager;
    /**
     * Next page number to request. searchPage increments it after each non-empty response, so it
     * is 2 after the first successful page; every new search resets it to 1.
     */
    private int page = 1;
    private int suggestPage = 1;
    /**
     * Page size sent with searchInfo requests; suggestion requests use suggestPage and suggestSize
     * instead.
     */
    private int pageSize = 20;
    private int suggestSize = 50;
    /**
     * Maps a task's getCrc_link_type_val() to the task; this key is compared with
     * GameItem.getCrc_sign_id() to attach tasks to rows. It is kept in step with downloadTasks,
     * since every add and remove touches both.
     */
    private Map<String, DownloadTask> taskMap = new ConcurrentHashMap<String, DownloadTask>();
    /**
     * Tasks loaded from DownloadDao in initViews; when the database returns null, bindTasks does
     * nothing.
     */
    private List<DownloadTask> downloadTasks;
    /**
     * Channel id passed to openChannel when the header's "more" text is tapped.
     */
    private int moreChannelId = 36;
    List<ClassifyGameTagBean> gameTags;
    private List<String> tagNames;
    /**
     * Cleared by the first showResults call, which hides the header's message layout only that
     * once.
     */
    private boolean firstPage = true;
    /**
     * Set by initTagLayouts so the tag adapters are built only when the filter panel first opens.
     */
    boolean tagsReady = false;
    /**
     * Keeps searchPage to one request at a time; it is checked and set under synchronized(this)
     * and cleared at the end of searchPage.
     */
    volatile boolean loading = false;
    private LinearLayout headerLayout;
    private LinearLayout messageLayout;
    private TextView moreText;
    /**
     * Visible row range written by onScroll and read by refreshProgress; positions count the
     * header view added in initViews.
     */
    private int lastVisible = 0;
    private int firstVisible = 0;

    @ViewById
    Button exitButton;

    @ViewById
    TextView failedText;

    @ViewById
    TextView failedHint;

    @Extra
    String keyword;

    /**
     * When true, submitting loads the default list through loadResults instead of running a
     * keyword search; showSuggestions recomputes it from each suggestion response and
     * appendResults clears it.
     */
    @Extra
    boolean suggestEmpty;

    /**
     * Registers the task only if its key is not yet in taskMap, so repeated start events add it
     * once, and matching rows get the same instance. The adapter is refreshed even when the task
     * was already known.
     */
    private void addTask(DownloadTask task) {
        UtilsMy.prepareList(downloadTasks);
        if (!taskMap.containsKey(task.getCrc_link_type_val())) {
            downloadTasks.add(task);
            for (GameItem item : items) {
                if (item.getCrc_sign_id().equals(task.getCrc_link_type_val())) {
                    item.setTask(task);
                }
            }
            taskMap.put(task.getCrc_link_type_val(), task);
        }

        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches known tasks to freshly built rows before they join the list, so rows from a new
     * page show their download state at once.
     */
    private void bindTasks(List<GameItem> items) {
        if (downloadTasks == null) {
            return;
        }
        for (GameItem item : items) {
            for (DownloadTask task : downloadTasks) {
                if (task.getCrc_link_type_val().equals(item.getCrc_sign_id())) {
                    item.setTask(task);
                }
            }
        }
    }

    private void removeTask(DownloadTask task) {

        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException; the map entry and each matching row's task reference
        // are cleared with it.
        Iterator<DownloadTask> it = downloadTasks.iterator();
        while (it.hasNext()) {
            DownloadTask exist = it.next();
            if (exist.getCrc_link_type_val().equals(
                    task.getCrc_link_type_val())) {
                taskMap.remove(exist.getCrc_link_type_val());
                it.remove();
                for (GameItem item : items) {
                    if (item.getCrc_sign_id().equals(
                            task.getCrc_link_type_val())) {
                        item.setTask(null);
                    }
                }
            }
        }

        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the task if its key is unseen, then copies status and version fields onto the stored
     * instance. Rows hold that same instance, so they show the new state after the adapter refresh
     * without being rebound.
     */
    private void updateTask(DownloadTask task) {

        if (taskMap == null || task == null) {
            return;
        }

        if (!taskMap.containsKey(task.getCrc_link_type_val())) {
            downloadTasks.add(task);
            for (GameItem item : items) {
                if (item.getCrc_sign_id().equals(task.getCrc_link_type_val())) {
                    item.setTask(task);
                }
            }
            taskMap.put(task.getCrc_link_type_val(), task);
        }

        DownloadTask saved = taskMap.get(task.getCrc_link_type_val());
        if (saved == null) {
            return;
        }
        saved.setStatus(task.getStatus());
        saved.setVer(task.getVer());
        saved.setCfg_ver(task.getCfg_ver());
        saved.setSource_ver(task.getSource_ver());

        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the stored instance by key and passes it to UtilsMy.stopDownload; an exception
     * while stopping is logged and skips the adapter refresh.
     */
    private void stopTask(DownloadTask task) {

        if (taskMap == null || task == null) {
            return;
        }

        try {
            DownloadTask saved = taskMap.get(task.getCrc_link_type_val());
            UtilsMy.stopDownload(saved);

            resultAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the tapped keyword to searchService on a background thread when the network is up;
     * empty input sends nothing. A uid that does not parse as an int throws NumberFormatException,
     * which the catch logs.
     */
    @Background
    void sendAutoSearch(String textInput) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                if (TextUtils.isEmpty(textInput)) {
                    return;
                }
                String uid = UserSession.get(context).getUid();
                String token = UserSession.get(context).getToken();
                CommonRequestBean request = RequestFactory.get(context)
                        .buildPostRequest(Integer.parseInt(uid), token,
                                textInput);
                if (searchService.postSearch(request) != null) {
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the local search history. The keyword is saved with the current time on both branches,
     * and any stored records with the same name are deleted first, so each keyword appears once
     * with its newest time. Above 100 records, whatever findOldest returns for 10 and the current
     * count is deleted before saving.
     */
    private void saveSearchRecord(String keyword) {


        List<SearchRecordTable> records = SearchRecordDao.getInstance().findAll();
        if (records == null || records.size() == 0) {
            // 添加搜索记录
            SearchRecordTable record = new SearchRecordTable();
            record.setName(keyword);
            record.setCreate_time(System.currentTimeMillis());
            SearchRecordDao.getInstance().save(record);

        } else {
            if (records.size() > 100) {
                // 如果超过100条则删除旧记录
                List<SearchRecordTable> oldRecords = SearchRecordDao.getInstance()
                        .findOldest(10L, records.size(), "create_time", false);
                SearchRecordDao.getInstance().deleteRecords(oldRecords);
            }
            // 这主要是为了防止搜索重复关键词
            for (SearchRecordTable existing : records) {
                if (existing.getName().equals(keyword)) {
                    SearchRecordDao.getInstance().delete(existing);
                }
            }
            // 添加搜索记录
            SearchRecordTable record = new SearchRecordTable();
            record.setName(keyword);
            record.setCreate_time(System.currentTimeMillis());
            SearchRecordDao.getInstance().save(record);
        }

    }

    // 刷新可见项的下载进度
    private void refreshProgress() {

        // Stops when the stored range is stale, for example when the list shrank so lastVisible is
        // past getCount(). Only rows whose task is downloading or paused are touched, and the live
        // numbers come from DownloadService rather than from the row's own task.
        if (firstVisible < 0 || lastVisible >= resultList.getCount()) {
            return;
        }

        for (int i = firstVisible; i <= lastVisible; i++) {
            View view = null;
            GameItem resultBean = null;
            try {
                // A position that yields no GameItem is skipped by the null check below, and a
                // failed cast is logged instead of ending the loop.
                resultBean = (GameItem) resultList.getItemAtPosition(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultBean == null) {
                continue;
            }
            DownloadTask task = resultBean.getTask();
            if (task == null
                    || (task.getStatus() != DownloadService.STATUS_DOWNLOADING
                    && task.getStatus() != DownloadService.STATUS_PAUSED)) {
                continue;
            }
            // Child views are indexed from the first visible position, so position i maps to child
            // i - firstVisible; for example, firstVisible 4 and i 6 gives child 2. Only views
            // tagged with a GameListAdapter.ItemHolder are updated.
            view = resultList.getChildAt(i - firstVisible);
            GameListAdapter.ItemHolder holder;
            if (view.getTag() instanceof GameListAdapter.ItemHolder) {
                holder = (GameListAdapter.ItemHolder) view.getTag();
            } else {
                continue;
            }

            try {
                DownloadTask serviceTask = DownloadService.instance().findTask(
                        resultBean.getCrc_sign_id());
                if (serviceTask == null) {
                    continue;
                }
                // getShowSize() is parsed as megabytes and scaled to bytes so both sides of the
                // size text go through formatSize; for example, "1.5" gives 1.5 × 1024 × 1024 =
                // 1572864 bytes. A non-numeric size throws and is logged by the catch below.
                long all = (long) (Double.parseDouble(serviceTask.getShowSize()) * 1024 * 1024);
                holder.sizeText.setText(UtilsMy.formatSize(serviceTask
                        .getCurrentSize()) + "/" + UtilsMy.formatSize(all));
                // Paused rows update the pause bar and downloading rows the download bar; the
                // speed label is set only while downloading.
                if (task.getStatus() == DownloadService.STATUS_PAUSED) {
                    holder.pauseProgress.setProgress((int) serviceTask.getProgress());
                } else {
                    holder.downloadProgress.setProgress((int) serviceTask
                            .getProgress());
                }

                if (task.getStatus() == DownloadService.STATUS_DOWNLOADING) {
                    holder.speedText.setText(serviceTask.getSpeed() + "/S");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a searchInfo request. page is the page number, and categoryType and languageType are
     * the ids picked in the tag panel, with 0 meaning all.
     */
    public CommonRequestBean buildSearchRequest(String keyword, int page,
                                                int categoryType, int languageType) {
        return RequestFactory.get(context).buildRequest("searchInfo", keyword,
                page, pageSize, categoryType, languageType);
    }

    /**
     * Suggestion requests always use suggestPage and suggestSize, with both filters at 0.
     */
    public CommonRequestBean buildSuggestRequest(String keyword) {
        return RequestFactory.get(context).buildRequest("searchAuto", keyword,
                suggestPage, suggestSize, 0, 0);
    }

    /**
     * Request for the default game list that loadResults shows when a search has no hits.
     */
    public CommonRequestBean buildResultRequest() {
        return RequestFactory.get(context).buildDefaultRequest();
    }

    @Click
    void onExitClick() {
        UtilsMy.exitToHome(this);
    }

    /**
     * On the IME done action, hides the keyboard and refreshes suggestions for the current text
     * rather than searching. Returning true consumes the action; any other action returns false
     * and gets default handling.
     */
    @EditorAction
    protected Boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            String textInput = searchInput.getText().toString();
            loadSuggestions(textInput);
            return true;
        }

        return false;
    }

    /**
     * Shows the default list from loadResults. page is reset to 1 and the adapter's list is
     * cleared so these rows replace earlier results. The ad is spliced in only when the list is
     * longer than its position, and the footer is set to no-more because this list has no further
     * pages.
     */
    @UiThread
    void showResults(List<GameItem> results, SearchResultAdinfo adResult) {

        suggestList.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        if (firstPage) {
            messageLayout.setVisibility(View.GONE);
            firstPage = false;
        }

        resultList.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        page = 1;
        items.clear();

        if (!firstPage) {
            try {
                if (adResult != null && results.size() > adResult.getPosition()) {
                    results.add(adResult.getPosition(), new GameItem(adResult.getGame_info()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bindTasks(results);
            fillItems(results, adResult);
            resultList.stopLoadMore();
            resultList.setNoMore();
        } else {
            resultList.stopRefresh();
        }
        resultAdapter.notifyDataSetChanged();
        resultList.setSelection(0);
    }

    /**
     * Replaces the suggestion contents in place; suggestAdapter holds this same list, so the
     * refresh shows it. An empty or null response clears the list and sets suggestEmpty, which
     * makes the next submit load the default list.
     */
    @UiThread
    void showSuggestions(List<SearchAutoDataBean> results, String textInput) {
        suggestions.clear();
        if (results != null && results.size() > 0) {
            suggestions.addAll(results);
        }

        suggestEmpty = suggestions == null || suggestions.size() == 0;

        resultLayout.setVisibility(View.GONE);
        suggestList.setVisibility(View.VISIBLE);
        suggestList.requestLayout();

        suggestAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one page of search results. searchPage increments page before calling this, so page 2
     * means the first page of a new search: old rows are cleared, and fewer than 10 hits marks the
     * list as having no more. For example, a first page of 7 rows clears the list, shows no-more
     * and appends 7 rows.
     */
    @UiThread
    void appendResults(List<GameItem> resultBeans, String textInput,
                       SearchResultAdinfo adResult) {
        suggestEmpty = false;
        suggestList.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (page == 2) {
            items.clear();
            if (resultBeans.size() < 10) {
                showNoMore();
            }
        }

        // The ad row is spliced into the response at its position only when that index lies inside
        // the list; any failure here just leaves the ad out.
        try {
            if (adResult != null && resultBeans.size() > adResult.getPosition()) {
                resultBeans.add(adResult.getPosition(), new GameItem(adResult.getGame_info()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindTasks(resultBeans);
        fillItems(resultBeans, adResult);
        resultAdapter.notifyDataSetChanged();
        failedHint.setVisibility(View.GONE);
    }

    /**
     * Expands each response row into display rows appended to the adapter's list. A row with
     * pictures, or with both a video cover and a video URL, is followed by a copy with view type
     * 1. At the ad position, a view type 2 copy comes first and the original is flagged as an ad.
     * For example, [A, Ad] with the ad at 1 and media on A gives [A, A type 1, Ad type 2, Ad
     * flagged].
     */
    void fillItems(List<GameItem> results, SearchResultAdinfo adResult) {
        // The ad goes to the adapter even when the row list turns out to be empty.
        if (adResult != null) {
            resultAdapter.addAd(adResult);
        }
        if (results == null || results.size() == 0) {
            return;
        }
        // A copy of the list is walked, but the GameItem objects are shared, so setAd also marks
        // the caller's object.
        List<GameItem> originList = new ArrayList<>();
        List<GameItem> gameItems = new ArrayList<>();
        originList.addAll(results);

        for (int i = 0; i < originList.size(); i++) {
            // 插入广告
            if (adResult != null && i == adResult.getPosition()) {

                GameItem item = new GameItem(originList.get(i));
                item.setViewType(2);
                gameItems.add(item);
                originList.get(i).setAd(true);
                gameItems.add(originList.get(i));
                if (originList.get(i).getPic_info() != null
                        && originList.get(i).getPic_info().size() > 0
                        || (StringUtils.hasText(originList.get(i)
                        .getVedio_cover_pic()) && StringUtils
                        .hasText(originList.get(i).getVedio_url()))) {
                    item = new GameItem(originList.get(i));
                    item.setViewType(1);
                    gameItems.add(item);
                }
            } else {

                gameItems.add(originList.get(i));
                if (originList.get(i).getPic_info() != null
                        && originList.get(i).getPic_info().size() > 0
                        || (StringUtils.hasText(originList.get(i)
                        .getVedio_cover_pic()) && StringUtils
                        .hasText(originList.get(i).getVedio_url()))) {
                    GameItem item = new GameItem(originList.get(i));
                    item.setViewType(1);
                    gameItems.add(item);
                }
            }
        }

        items.addAll(gameItems);

    }

    /**
     * Opens the filter panel only once tags have loaded; the tag views are built on the first
     * opening.
     */
    @Click
    void onShowTagsClick() {
        if (tagNames != null && tagNames.size() > 0) {
            tagPanel.setVisibility(View.VISIBLE);
            if (!tagsReady) {
                initTagLayouts();
            }
            overlay.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void onMaskClick() {
        tagPanel.setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);
    }

    @Click
    void onCloseClick() {
        tagPanel.setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);
    }

    /**
     * Closes the panel and restarts the search from page 1 with the current filter choices,
     * scrolling to the top when rows exist.
     */
    @Click
    void onSearchClick() {
        tagPanel.setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);
        page = 1;
        resultList.reset();
        if (items != null && items.size() > 0) {
            resultList.smoothScrollToPosition(0);
        }
        searchPage(searchInput.getText().toString(), page);

    }

    /**
     * Fetches game categories in the background and prepends an id 0 entry titled "全部". Tag
     * positions therefore line up with gameTags, and index 0 sends category 0. tagNames is filled
     * in the same order. A failure or a missing network leaves both lists unchanged.
     */
    @Background
    void loadTags() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                CommonRequestBean request = RequestFactory.get(this)
                        .buildTagRequest(1, 1);
                ResultMainBean<ClassfyTypeBean> tagResult = searchService
                        .fetchTags(
                                request);
                if (tagResult != null && tagResult.getFlag() == 1) {
                    if (tagResult.getMessages() != null) {
                        ClassfyTypeBean classfy = tagResult.getMessages()
                                .getData();
                        if (classfy != null) {
                            ClassifyGameTagBean bean = new ClassifyGameTagBean();
                            bean.setId(0);
                            bean.setTitle("全部");
                            gameTags = classfy.getGame_type();
                            gameTags.add(0, bean);
                            for (ClassifyGameTagBean tag : gameTags) {
                                tagNames.add(tag.getTitle());
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by GameListAdapter through KeywordListener; it only posts the keyword in the
     * background and leaves the screen as it is.
     */
    @Override
    public void onKeywordTap(String keyword) {
        try {
            sendAutoSearch(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click
    void onBackClick() {
        finish();
    }

    /**
     * Builds single-choice category and language tag groups, each with index 0 selected, so a
     * search before any tap sends 0 for both filters. searchPage reads the choices later through
     * getSelectedList.
     */
    @UiThread
    void initTagLayouts() {
        tagsReady = true;
        TagAdapter categoryAdapter = new TagAdapter<String>(tagNames) {
            @Override
            public View getView(FlowLayout parent,
                                int position, String o) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(
                        R.layout.serchtag_item_layout, null, false);
                tv.setText(o);
                return tv;
            }
        };
        categoryTags.setAdapter(categoryAdapter);
        categoryTags.setMaxSelectCount(1);
        categoryTags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position,
                                      FlowLayout clayout) {
                return true;
            }
        });
        categoryAdapter.setSelectedList(0);

        // Language tags are fixed; searchPage maps any non-zero index to 1.
        List<String> languageTagDatas = new ArrayList<String>();
        languageTagDatas.add("全部");
        languageTagDatas.add("中文");
        TagAdapter languageAdapter = new TagAdapter<String>(languageTagDatas) {
            @Override
            public View getView(FlowLayout parent,
                                int position, String o) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(
                        R.layout.serchtag_item_layout, null, false);
                tv.setText(o);
                return tv;
            }

        };
        languageTags.setAdapter(languageAdapter);
        languageTags.setMaxSelectCount(1);
        languageAdapter.setSelectedList(0);

        languageTags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position,
                                      FlowLayout clayout) {
                return false;
            }
        });
    }

    /**
     * Wires the screen after view injection. context and searchService are set first because
     * loadTags and every request builder read them. downloadTasks and taskMap are filled from
     * DownloadDao so rows can be bound to tasks. The keyword extra is put into the field before
     * the text watcher is attached, so the initial fill triggers neither suggestions nor the
     * empty-text exit.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @AfterViews
    void initViews() {
        searchService = SearchServiceFactory.create();
        context = this;
        tagNames = new ArrayList<>();
        resultList.setVisibility(View.VISIBLE);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        showLoading();
        loadTags();
        // Registered here and unregistered in onDestroy; DownloadEvent messages reach
        // onEventMainThread only in between.
        EventRegistry.instance().register(this);

        downloadTasks = DownloadDao.getInstance().findAll();
        if (downloadTasks != null && downloadTasks.size() > 0) {
            for (DownloadTask task : downloadTasks) {
                taskMap.put(task.getCrc_link_type_val(), task);
            }
        }
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchInput.setText(keyword);
        if (!TextUtils.isEmpty(keyword)) {
            clearInputIcon.setVisibility(View.VISIBLE);
        }
        // Places the cursor after the pre-filled keyword.
        Editable etext = searchInput.getText();
        if (etext instanceof Spannable) {
            Selection.setSelection((Spannable) etext, etext.length());
        }
        suggestions = new ArrayList<>();

        items = new ArrayList<>();
        resultAdapter = new GameListAdapter(context,
                searchInput.getText().toString());
        resultAdapter.setKeywordListener(this);
        // items now points at the adapter's own list, so every clear and addAll on items changes
        // what the adapter shows after notifyDataSetChanged.
        items = resultAdapter.getItems();

        if (resultList == null) {
            resultList = findViewById(R.id.searchListView);
        }
        View header = LayoutInflater.from(context).inflate(
                R.layout.search_failed_header1, null);
        // The header is added before setAdapter, which ListView required on older platform
        // releases; it holds the header, message and "more" views used by showResults.
        resultList.addHeaderView(header);
        resultList.setAdapter(resultAdapter);

        headerLayout = header
                .findViewById(R.id.searchHeaderLayout);
        messageLayout = header.findViewById(R.id.messageLayout);
        moreText = header.findViewById(R.id.tvMore);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelNavigator.instance().openChannel(v.getContext(),
                        moreChannelId);
            }
        });
        suggestAdapter = new SearchSuggestAdapter(context, suggestions);
        suggestList.setAdapter(suggestAdapter);

        resultList.setPreLoadCount(10);
        // Tapping a suggestion saves it to history, hides the keyboard and searches that name from
        // page 1.
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                showLoading();
                page = 1;
                String searchText = suggestions.get(position).getGame_name()
                        .toString();
                saveSearchRecord(searchText);
                searchInput.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                searchPage(searchText, page);
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down with non-empty text runs a fresh search from page 1 after
                // clearing the rows; returning false lets the key event continue to other
                // handlers.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && searchInput.getText().toString().length() > 0) {// 修改回车键功能
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    showLoading();
                    items.clear();
                    resultAdapter.notifyDataSetChanged();
                    page = 1;
                    saveSearchRecord(searchInput.getText().toString());
                    searchInput.clearFocus();
                    inputManager.hideSoftInputFromWindow(
                            searchInput.getWindowToken(), 0);
                    searchPage(searchInput.getText().toString(), page);
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any non-empty change refetches suggestions. Emptying the field, including
                // through clearInput, flags SearchHintActivity for refresh, opens home and closes
                // this screen.
                if (s.length() > 0) {
                    loadSuggestions(searchInput.getText().toString());
                    clearInputIcon.setVisibility(View.VISIBLE);
                } else {
                    clearInputIcon.setVisibility(View.GONE);
                    SearchHintActivity.shouldRefresh = true;
                    ChannelNavigator.instance().openHome(context);
                    finish();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Load-more requests the current page value, which searchPage has already advanced past
        // the last page fetched.
        resultList.setPullLoadEnable(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "method onLoadMore() called.");
                searchPage(searchInput.getText().toString(), page);
            }
        });
        resultList.setOnScrollListener(this);

        showLoading();
        // With suggestEmpty true, the screen opens on the default list; otherwise it searches the
        // keyword extra from page 1.
        if (suggestEmpty) {
            loadResults();
        } else {
            searchPage(keyword, 1);
        }

        keyboardWatcher = new KeyboardHelper.KeyboardWatcher(this);
        // Input focus follows the keyboard: showing it focuses the search field, and hiding it
        // moves focus to focusHolder.
        keyboardWatcher.setListener(new KeyboardHelper.KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {

                LogUtils.log(TAG, "onKeyboardChange",
                        "isShow=" + isShow,
                        "keyboardHeight=" + keyboardHeight);

                if (isShow) {
                    focusEditText();

                } else {
                    clearEditFocus();
                }
            }
        });

    }

    KeyboardHelper.KeyboardWatcher keyboardWatcher;

    /**
     * Moves focus to focusHolder, made focusable here, so the search field loses its cursor;
     * clearFocus alone can hand focus to the first focusable view, which may be the field itself.
     */
    void clearEditFocus() {
        searchInput.clearFocus();
        focusHolder.setFocusable(true);
        focusHolder.setFocusableInTouchMode(true);
        focusHolder.requestFocus();
        focusHolder.requestFocusFromTouch();
    }

    void focusEditText() {
        searchInput.requestFocus();
        searchInput.requestFocusFromTouch();
    }

    /**
     * Resets the list and clears rows even when the field is empty, but saves and searches only
     * non-empty text. When the last suggestion response was empty, the default list is loaded
     * instead of a keyword search.
     */
    @Click
    void onSubmitClick() {
        resultList.reset();
        items.clear();
        if (searchInput.getText().length() > 0) {
            showLoading();
            page = 1;
            saveSearchRecord(searchInput.getText().toString());
            searchInput.clearFocus();
            inputManager.hideSoftInputFromWindow(
                    searchInput.getWindowToken(), 0);
            if (suggestEmpty) {
                loadResults();
            } else {
                searchPage(searchInput.getText().toString(), page);
            }
            searchInput.setSelection(searchInput.getText().length());
        }

        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only in the error state: showErrorState shows exitButton and showEmptyState hides it,
     * so a retry tap on the empty screen is ignored.
     */
    @Click
    void onRetryClick() {
        if (exitButton.getVisibility() == View.GONE) {
            return;
        }
        page = 1;
        showLoading();
        searchPage(searchInput.getText().toString(), page);
    }

    @Click
    void onBackButtonClick() {
        finish();
    }

    /**
     * Emptying the text fires the watcher, which closes this screen.
     */
    @Click
    void clearInput() {
        searchInput.setText("");
        searchInput.clearFocus();
    }

    /**
     * Fetches the default game list in the background. The finally block always picks a screen:
     * rows go to showResults, and an empty list, whether from no data or from an exception such as
     * a null response, gives the empty state. No network also gives the empty state.
     */
    @Background
    void loadResults() {
        List<GameItem> results = new ArrayList<GameItem>();
        if (NetworkUtils.isNetworkAvailable(context)) {
            SearchResultAdinfo adResult = null;
            try {

                CommonRequestBean request = buildResultRequest();
                SearchResultData resultBeanData = searchService
                        .fetchGames(
                                request).getMessages()
                        .getData();
                List<CollectionBeanSub> resultBeanSubs = resultBeanData
                        .getList();

                adResult = resultBeanData.getAd_info();

                for (CollectionBeanSub collection : resultBeanSubs) {
                    GameItem item = new GameItem(collection);
                    results.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (results.size() > 0) {
                    showResults(results, adResult);
                } else {
                    showEmptyState();
                }
            }

        } else {
            showEmptyState();
        }
    }

    /**
     * Error screen for failed or offline searches; it shows exitButton, which also enables
     * onRetryClick.
     */
    @UiThread
    void showErrorState() {
        suggestList.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);

        loadingLayout.setVisibility(View.GONE);
        exitButton.setVisibility(View.VISIBLE);
        failedHint.setVisibility(View.GONE);
    }

    /**
     * No-results screen with the sorrow image, the not-found text and the hint; exitButton is
     * hidden.
     */
    @UiThread
    void showEmptyState() {
        suggestList.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
        failedImage.setImageResource(R.drawable.sorrow);
        failedText.setText("未搜索到相应游戏");
        loadingLayout.setVisibility(View.GONE);
        failedHint.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.GONE);
    }

    @UiThread
    void hideLoadMore() {
        resultList.hideFooter();
    }

    /**
     * Ends the footer's loading state and marks that no further pages exist.
     */
    @UiThread
    void showNoMore() {
        resultList.stopLoadMore();
        resultList.setNoMore();
    }

    @UiThread
    void updateUi() {
        resultAdapter.notifyDataSetChanged();
    }

    @UiThread
    void showNetError() {
        ToastHelper.instance().show(context, netErrorText, Toast.LENGTH_LONG);
    }

    @UiThread
    void showConnectError() {
        ToastHelper.instance().show(context, connectErrorText, Toast.LENGTH_LONG);
    }

    /**
     * Fetches suggestions in the background. After a failed call, a connection toast appears and
     * the finally block still passes on the empty list, clearing the shown suggestions. With no
     * network only a toast appears and the list stays unchanged.
     */
    @Background
    void loadSuggestions(String textInput) {
        List<SearchAutoDataBean> results = new ArrayList<SearchAutoDataBean>();
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                CommonRequestBean request = buildSuggestRequest(textInput);
                results = searchService
                        .searchSuggest(
                                request).getMessages()
                        .getData();
            } catch (Exception e) {
                e.printStackTrace();
                showConnectError();
            } finally {
                showSuggestions(results, textInput);
            }
        } else {
            showNetError();
        }
    }

    /**
     * Runs one search page in the background. A call made while another is running returns at
     * once, so a quick second load-more is dropped, not queued. startIndex is sent as the page
     * number.
     */
    @Background
    void searchPage(String textInput, int startIndex) {
        // Checking and setting happen together under the lock, so two background threads cannot
        // both get past the guard.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        List<GameItem> results = new ArrayList<GameItem>();
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                int categoryType = 0;// 游戏类别
                // The chosen category index is looked up in gameTags to get its id; while tags are
                // not loaded, the category stays 0. Only the first chosen index is read, matching
                // the single-choice setup.
                Set<Integer> categorySelectedList = categoryTags
                        .getSelectedList();
                if (categorySelectedList.size() > 0) {
                    Iterator<Integer> it = categorySelectedList.iterator();
                    if (gameTags != null) {
                        int index = it.next();
                        categoryType = gameTags.get(index).getId();
                    }
                }
                int languageType = 0;// 游戏语种
                Set<Integer> languageSelectedList = languageTags
                        .getSelectedList();
                if (languageSelectedList.size() > 0) {
                    Iterator<Integer> it = languageSelectedList.iterator();
                    languageType = it.next();
                    if (languageType != 0) {// languageTags没有id,0全部，1中文，传1给服务端
                        languageType = 1;
                    }
                }
                CommonRequestBean request = buildSearchRequest(textInput,
                        startIndex, categoryType, languageType);
                SearchResultData dataBean = searchService
                        .searchGames(
                                request).getMessages().getData();
                List<CollectionBeanSub> resultBeanSubs = dataBean.getList();
                SearchResultAdinfo adResult = dataBean.getAd_info();
                for (CollectionBeanSub collectionBeanSub : resultBeanSubs) {
                    results.add(new GameItem(collectionBeanSub));
                }
                // A non-empty page advances page and appends its rows. An empty first page falls
                // back to the default list, and an empty later page only marks no more.
                if (results.size() > 0) {
                    page++;
                    appendResults(results, textInput, adResult);

                } else if (page == 1 && results.size() == 0) {

                    loadResults();
                } else {

                    showNoMore();
                }
                hideLoadMore();
            } catch (Exception e) {
                e.printStackTrace();
                showErrorState();
                hideLoadMore();

            }
        } else {
            hideLoadMore();
            showErrorState();
        }
        // Reached on every path past the guard, so the next search can start.
        loading = false;
    }

    /**
     * Hides the suggestion list and the result rows and shows the loading layout inside
     * resultLayout.
     */
    @UiThread
    void showLoading() {
        suggestList.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {

        EventRegistry.instance().unregister(this);

        super.onDestroy();
    }

    // 把下载事件类型转换为任务操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent event) {
        DownloadTask task = event.getTask();
        int domainEvent;
        // Translates download event types into the codes dispatchTaskEvent switches on. Started
        // and types 3, 10 and 12 lead to an add, status changes and type 11 to an update, type 6
        // to a stop and removals to a remove. Type 13 becomes 9, which dispatchTaskEvent ignores,
        // as it does any unlisted type.
        switch (event.getType()) {
            case DownloadEvent.TYPE_STARTED:
                domainEvent = 1;
                break;
            case 3:
                domainEvent = 2;
                break;
            case DownloadEvent.TYPE_STATUS_CHANGED:
            case 11:
                domainEvent = 5;
                break;
            case 6:
                domainEvent = 6;
                break;
            case DownloadEvent.TYPE_REMOVED:
                domainEvent = 3;
                break;
            // Progress events skip the dispatcher and only redraw the visible rows, and only when
            // some task is known.
            case DownloadEvent.TYPE_PROGRESS:
                if (taskMap != null && !taskMap.isEmpty()) {
                    refreshProgress();
                }

                return;
            case 10:
                domainEvent = 7;
                break;
            case 12:
                domainEvent = 8;
                break;
            case 13:
                domainEvent = 9;
                break;
            default:
                return;
        }

        dispatchTaskEvent(task, domainEvent);

    }

    /**
     * Runs on the main thread through the subscriber, and a null task is ignored. Codes 1, 2, 7
     * and 8 add the task, 3 removes it, 5 updates it, 6 stops it, and any other code does nothing.
     */
    void dispatchTaskEvent(DownloadTask task, int domainEvent) {
        if (task == null) {
            return;
        }

        switch (domainEvent) {
            case 1:
            case 2:
            case 7:
            case 8:
                addTask(task);
                break;
            case 3:
                removeTask(task);
                break;
            case 5:
                updateTask(task);
                break;
            case 6:
                stopTask(task);
                break;
            default:
                break;
        }

    }

    /**
     * Handles the purchase-finished and refresh broadcasts by saving the game id to the purchased
     * list, reusing the row already stored for that id when there is one. The result list is then
     * redrawn once the adapter exists.
     */
    @Receiver(actions = {"com.lorrenia.android.app.mgsim.wufun.broadcast.paygamefinish",
            "com.lorrenia.android.app.mgsim.wufun.broadcast.refreshMyGame"})
    void onPurchaseFinished(@Receiver.Extra(value = "gameData") CollectionBeanSub sub) {

        if (null != sub) {
            PurchasedListTable table = PurchasedListDao.getInstance().find(sub.getGame_id());
            if (table == null)
                table = new PurchasedListTable();
            table.setGame_id(sub.getGame_id());
            PurchasedListDao.getInstance().save(table);
        }
        if (resultAdapter != null)
            resultAdapter.notifyDataSetChanged();
    }

    /**
     * Each time the screen returns, focus leaves the search field and the keyboard is hidden.
     */
    @Override
    protected void onResume() {

        super.onResume();
        clearEditFocus();
        KeyboardHelper.hideKeyboard(searchInput);
    }

    /**
     * Records the visible range for refreshProgress; for example, first visible 3 with 5 visible
     * rows gives 3 through 7 inclusive.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisible = firstVisibleItem + visibleItemCount - 1;
        firstVisible = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Hides the keyboard when the screen stops being visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        KeyboardHelper.hideKeyboard(searchInput);
    }

    /**
     * Shows suggestion names and history markers. It holds the activity's suggestions list itself,
     * so the in-place updates in showSuggestions appear after notifyDataSetChanged.
     */
    public class SearchSuggestAdapter extends BaseAdapter {
        private Context context;
        private List<SearchAutoDataBean> data;
        private LayoutInflater inflater;

        public SearchSuggestAdapter(Context context, List<SearchAutoDataBean> data) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position, not the bean; the click listener in initViews reads suggestions
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused through ViewHolder, so both history views are set visible or gone on
         * every bind; otherwise a recycled history row would keep its markers on a plain
         * suggestion.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_listview_item1, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.lv_tv_title);
                holder.dotHistory = convertView.findViewById(R.id.dotHistory);
                holder.clearHistory = convertView.findViewById(R.id.rlClearHistory);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SearchAutoDataBean bean = data.get(position);
            String gameName = bean.getGame_name();
            holder.title.setText(gameName);
            if (bean.getIsHistory()) {
                if (holder.dotHistory.getVisibility() != View.VISIBLE) {
                    holder.dotHistory.setVisibility(View.VISIBLE);
                }
                if (holder.clearHistory.getVisibility() != View.VISIBLE) {
                    holder.clearHistory.setVisibility(View.VISIBLE);
                }
                holder.clearHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                if (holder.dotHistory.getVisibility() != View.GONE) {
                    holder.dotHistory.setVisibility(View.GONE);
                }
                if (holder.clearHistory.getVisibility() != View.GONE) {
                    holder.clearHistory.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Cached child views of one suggestion row, stored as that row's tag.
         */
        private class ViewHolder {
            public ImageView dotHistory;
            public View clearHistory;
            public TextView title;
        }
    }
}
