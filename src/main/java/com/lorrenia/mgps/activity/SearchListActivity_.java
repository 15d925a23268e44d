/*
 * Binds the search screen's views, click handlers and intent extras to the inherited
 * SearchListActivity logic, and routes its work onto the right threads. Network and loading
 * methods such as loadResults, searchPage and loadSuggestions are handed to a background executor.
 * Methods that touch views, such as showResults, showLoading and showNetError, are queued onto the
 * main thread, so the background code can call them directly. onCreate injects resources and
 * extras, registers a broadcast receiver and then sets the layout, which triggers onViewChanged to
 * find views, attach listeners and call initViews. IntentBuilder writes the same extra keys that
 * injectExtras reads back.
 */
package com.lorrenia.mgps.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrenia.android.app.mgsim.wufun.R;
import com.lorrenia.mgps.dto.CollectionBeanSub;
import com.lorrenia.mgps.dto.SearchAutoDataBean;
import com.lorrenia.mgps.dto.SearchResultAdinfo;
import com.lorrenia.mgps.model.GameItem;

import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchListActivity_ extends SearchListActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during initialize; each setContentView overload calls it so
     * that onViewChanged runs against the new content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Collects the two broadcast actions added in initialize; both are delivered to the same
     * receiver.
     */
    private final IntentFilter broadcastFilter = new IntentFilter();
    /**
     * Handles both broadcast actions the same way, passing the serialized "gameData" extra to
     * onPurchaseFinished on the thread that delivers the broadcast.
     */
    private final BroadcastReceiver gameDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no extras falls back to an empty Bundle, so getSerializable returns
            // null instead of the code failing on a null Bundle.
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            CollectionBeanSub collectionBeanSub = (CollectionBeanSub) extras.getSerializable("gameData");
            // May pass null when the broadcast carries no "gameData" entry.
            SearchListActivity_.this.onPurchaseFinished(collectionBeanSub);
        }
    };

    /**
     * Entry point for callers that want an intent with "key" and "isNeedRecommend" filled in for
     * injectExtras.
     */
    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Runs before super.onCreate, so the error strings, keyword and suggestEmpty are already set
     * when the parent's onCreate runs.
     */
    private void initialize(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers with whichever notifier is currently installed, which is this activity's own
        // notifier because onCreate swaps it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.netErrorText = resources_.getString(R.string.net_excption);
        this.connectErrorText = resources_.getString(R.string.connect_server_excption);
        this.injectExtras();
        this.broadcastFilter.addAction("com.lorrenia.android.app.mgsim.wufun.broadcast.refreshMyGame");
        this.broadcastFilter.addAction("com.lorrenia.android.app.mgsim.wufun.broadcast.paygamefinish");
        // Registered here and removed in onDestroy; the receiver stays live for the activity's
        // whole lifetime.
        this.registerReceiver(this.gameDataReceiver, this.broadcastFilter);
    }

    /**
     * Copies extras into fields only when the key is present. Also runs from setIntent, so a new
     * intent carrying only "key" replaces keyword but leaves suggestEmpty as it was.
     */
    private void injectExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("key")) {
                this.keyword = extras_.getString("key");
            }
            if (extras_.containsKey("isNeedRecommend")) {
                this.suggestEmpty = extras_.getBoolean("isNeedRecommend");
            }
        }
    }

    /**
     * UI-state methods post the parent's body through the library's UI executor with an empty id
     * and no delay, so background tasks can call them without touching views off the main thread.
     */
    @Override
    void showErrorState() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.showErrorState();
            }
        }, 0 );
    }

    @Override
    void showEmptyState() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.showEmptyState();
            }
        }, 0 );
    }

    /**
     * Work methods run the parent's body on the library's background executor and return at once.
     * Callers get no result, and ordering between separate calls depends on the executor.
     */
    @Override
    void sendAutoSearch(final String textInput) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0 , "") {
            @Override
            public void execute() {
                try {
                    SearchListActivity_.super.sendAutoSearch(textInput);
                } catch (Throwable e) {
                    // Forwards any failure to the process-wide uncaught handler, so errors inside
                    // background tasks are not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void searchPage(final String textInput, final int page) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0 , "") {
            @Override
            public void execute() {
                try {
                    SearchListActivity_.super.searchPage(textInput, page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showResults(final List<GameItem> data, final SearchResultAdinfo adInfo) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.showResults(data, adInfo);
            }
        }, 0 );
    }

    @Override
    void showSuggestions(final List<SearchAutoDataBean> data, final String textInput) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.showSuggestions(data, textInput);
            }
        }, 0 );
    }

    @Override
    void appendResults(final List<GameItem> data, final String textInput, final SearchResultAdinfo adInfo) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.appendResults(data, textInput, adInfo);
            }
        }, 0 );
    }

    @Override
    void loadSuggestions(final String textInput) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0 , "") {
            @Override
            public void execute() {
                try {
                    SearchListActivity_.super.loadSuggestions(textInput);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadTags() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0 , "") {
            @Override
            public void execute() {
                try {
                    SearchListActivity_.super.loadTags();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void initTagLayouts() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.initTagLayouts();
            }
        }, 0 );
    }

    /**
     * Lets onViewChanged look up views through the HasViews interface. It returns null for ids
     * missing from the current layout, which is why each listener is attached only after a null
     * check.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    void loadResults() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0 , "") {
            @Override
            public void execute() {
                try {
                    SearchListActivity_.super.loadResults();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showLoading() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.showLoading();
            }
        }, 0 );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during initialization go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come after the notifier swap on the line above, or the listener registered inside
        // initialize would attach to the previous notifier.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored; the overridden setContentView then fires
        // this activity's notifier, which binds the views through onViewChanged.
        setContentView(R.layout.search_list_activity);
    }

    @Override
    public void onDestroy() {
        // Balances the registerReceiver in initialize; without it the receiver would leak past the
        // activity.
        this.unregisterReceiver(gameDataReceiver);
        super.onDestroy();
    }

    /**
     * Runs on every setContentView. It reassigns every view field from the new content, so fields
     * whose ids are missing become null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        backIcon = hasViews.internalFindViewById(R.id.img_iconback);
        titleText = hasViews.internalFindViewById(R.id.select);
        tagPanel = hasViews.internalFindViewById(R.id.select_view);
        categoryTags = hasViews.internalFindViewById(R.id.pingtai);
        languageTags = hasViews.internalFindViewById(R.id.language);
        resultList = hasViews.internalFindViewById(R.id.searchListView);
        searchInput = hasViews.internalFindViewById(R.id.searchEditText);
        searchIcon = hasViews.internalFindViewById(R.id.img_search);
        clearInputIcon = hasViews.internalFindViewById(R.id.searchClear);
        suggestList = hasViews.internalFindViewById(R.id.historyListView);
        resultLayout = hasViews.internalFindViewById(R.id.search_list_fragment);
        loadingLayout = hasViews.internalFindViewById(R.id.loding_layout);
        failedLayout = hasViews.internalFindViewById(R.id.loding_faile);
        failedImage = hasViews.internalFindViewById(R.id.relodingimag);
        focusHolder = hasViews.internalFindViewById(R.id.requestLayout);
        overlay = hasViews.internalFindViewById(R.id.topNull);
        exitButton = hasViews.internalFindViewById(R.id.setNetwork);
        failedText = hasViews.internalFindViewById(R.id.failedMessage);
        failedHint = hasViews.internalFindViewById(R.id.setting);
        // These two views only receive click listeners and are not kept in fields.
        View view_searchBySelector = hasViews.internalFindViewById(R.id.searchBySelector);
        View view_empty = hasViews.internalFindViewById(R.id.empty);
        // Each listener is attached only when its view exists in the current layout; absent views
        // are skipped without error.
        if (clearInputIcon!= null) {
            clearInputIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.clearInput();
                }
            });
        }
        if (titleText!= null) {
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.onShowTagsClick();
                }
            });
        }
        if (view_searchBySelector!= null) {
            view_searchBySelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.onSearchClick();
                }
            });
        }
        if (tagPanel!= null) {
            tagPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.onMaskClick();
                }
            });
        }
        if (view_empty!= null) {
            view_empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.onCloseClick();
                }
            });
        }
        if (failedHint!= null) {
            failedHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.onBackClick();
                }
            });
        }
        if (searchIcon!= null) {
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.onSubmitClick();
                }
            });
        }
        if (failedImage!= null) {
            failedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.onRetryClick();
                }
            });
        }
        if (backIcon!= null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.onBackButtonClick();
                }
            });
        }
        if (exitButton!= null) {
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchListActivity_.this.onExitClick();
                }
            });
        }
        if (searchInput!= null) {
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Returns the parent's result, so true consumes the editor action and false
                    // lets the default handling continue.
                    return SearchListActivity_.this.onEditorAction(textView, i, keyEvent);
                }
            });
        }
        // Called last, so initViews sees every view field bound and every listener in place.
        initViews();
    }

    @Override
    void hideLoadMore() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.hideLoadMore();
            }
        }, 0 );
    }

    @Override
    void showNoMore() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.showNoMore();
            }
        }, 0 );
    }

    @Override
    void showNetError() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.showNetError();
            }
        }, 0 );
    }

    /**
     * All three overloads notify after the content changes. Calling any of them again rebinds the
     * fields, reattaches listeners and runs initViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Keeps keyword and suggestEmpty in step with the intent returned by getIntent; only keys
     * present in the new intent change.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    @Override
    void showConnectError() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.showConnectError();
            }
        }, 0 );
    }

    @Override
    void updateUi() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchListActivity_.super.updateUi();
            }
        }, 0 );
    }

    /**
     * Builds the launch intent for this activity. The extras it sets use the exact key strings
     * injectExtras reads, so both places must change together.
     */
    public static class IntentBuilder
            extends ActivityIntentBuilder<SearchListActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SearchListActivity_.class);
        }

        /**
         * Stored under "key", which injectExtras reads into keyword.
         */
        public SearchListActivity_.IntentBuilder withKey(String key) {
            return super.extra("key", key);
        }

        /**
         * Stored under "isNeedRecommend", which injectExtras reads into suggestEmpty.
         */
        public SearchListActivity_.IntentBuilder withNeedRecommend(boolean needRecommend) {
            return super.extra("isNeedRecommend", needRecommend);
        }

        /**
         * Chooses the launcher in order: support fragment, platform fragment, Activity context,
         * then any other context. The first non-null one wins, so results go back to that fragment
         * or activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    // The platform fragment overload that takes options exists from API 16
                    // (JELLY_BEAN), so older devices start without lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat accepts lastOptions on all API levels and applies them
                        // where the platform supports them.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and a plain start is used, with options only on
                        // API 16 and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned on every branch, including the plain start that carries no request code.
            return new PostActivityStarter(context);
        }

    }

}
