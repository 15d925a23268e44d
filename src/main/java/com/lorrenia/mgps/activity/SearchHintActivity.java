package com.lorrenia.mgps.activity;

import com.BaseFragmentActivity;

/** The screen before the search; the rest of it lives in the larger app. */
public class SearchHintActivity extends BaseFragmentActivity {

    /** Set when the search box is emptied: the hint screen reloads its hints when it shows again. */
    public static boolean shouldRefresh;
}
