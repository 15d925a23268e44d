package com;

import android.support.v4.app.FragmentActivity;

/** The app's base screen; the search screen needs nothing of it beyond FragmentActivity. */
public abstract class BaseFragmentActivity extends FragmentActivity {
}
