// Stand-in for com.ferfalk:simplesearchview (not served): a search bar laid over the toolbar that
// reports the typed text to its listener. Only the members the app calls, under the library's names.
package com.ferfalk.simplesearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;

public class SimpleSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean onQueryTextCleared();
    }

    public interface OnSearchViewListener {
        default void onSearchViewShown() {
        }

        default void onSearchViewClosed() {
        }
    }

    private final EditText searchEditText;
    private boolean searchOpen;
    private boolean searchIsClosing;
    private CharSequence oldQuery;
    private OnQueryTextListener onQueryTextListener;
    private OnSearchViewListener onSearchViewListener;
    private TabLayout tabLayout;

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);
        // Builds a bare EditText only; the library's bar also holds back, clear and voice buttons,
        // which this stub does not have.
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(Color.GRAY);
        searchEditText.setGravity(Gravity.CENTER_VERTICAL);
        addView(searchEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SimpleSearchView.this.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // a submitted query closes the bar unless the listener handled it
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            CharSequence query = searchEditText.getText();
            if (query != null && TextUtils.getTrimmedLength(query) > 0
                    && (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query.toString()))) {
                closeSearch();
            }
            return true;
        });
        setVisibility(View.INVISIBLE);
    }

    private void onTextChanged(CharSequence newText) {
        if (searchIsClosing || TextUtils.equals(newText, oldQuery)) {
            return;
        }
        oldQuery = newText.toString();
        if (onQueryTextListener != null) {
            if (newText.length() == 0) {
                onQueryTextListener.onQueryTextCleared();
            }
            onQueryTextListener.onQueryTextChange(newText.toString());
        }
    }

    /** The menu item opens the search bar. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    public void setOnSearchViewListener(OnSearchViewListener listener) {
        onSearchViewListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    /** The tabs are hidden while the search bar is open. */
    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setHint(CharSequence hint) {
        searchEditText.setHint(hint);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void showSearch() {
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        // Shows at once; the library's showSearch() plays a reveal animation by default.
        setVisibility(View.VISIBLE);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        searchEditText.requestFocus();
        if (onSearchViewListener != null) {
            onSearchViewListener.onSearchViewShown();
        }
    }

    /** Closes the bar and clears its text without reporting the change. */
    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchIsClosing = true;
        searchEditText.setText(null);
        oldQuery = null;
        searchIsClosing = false;
        searchEditText.clearFocus();
        searchOpen = false;
        // Hides at once, where the library's closeSearch() animates by default.
        setVisibility(View.INVISIBLE);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        if (onSearchViewListener != null) {
            onSearchViewListener.onSearchViewClosed();
        }
    }
}
