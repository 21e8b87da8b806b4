/*
 * Search header view that inflates its own layout, tracks its text input and reports every text
 * edit to an optional QueryListener as a string. Pressing Enter hides the keyboard, drops focus
 * and empties the input. The close button empties the input, calls the listener's close and hides
 * the whole view. Because emptying goes through setText, the text watcher fires first, so the
 * listener gets an empty query before close. show makes the view visible again.
 */
package cn.wellalix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import m.you.hou.R;

import app.util.ui.KeyboardUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChildPageSearchView extends LinearLayout {
    @NotNull
    public EditText searchInput;

    @Nullable
    public QueryListener listener;

    public interface QueryListener {
        void onQueryChanged(@NotNull String key);
        void close();
    }

    public ChildPageSearchView(@NotNull final Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        inflate(context, R.layout.widget_child_page_search_head, this);
        this.searchInput = findViewById(R.id.tdSearch);
        // Focus is removed right after inflation so the input starts unfocused.
        searchInput.clearFocus();
        searchInput.setOnKeyListener(new OnKeyListener() {
            // Enter hides the keyboard and clears the query
            @Override public final boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key code is checked, not the key action. The finally block empties the
                // text even if the keyboard call or clearFocus throws.
                if(i == KeyEvent.KEYCODE_ENTER) try {
                    KeyboardUtils.toggleSoftInput(context, getTd(), true);
                    getTd().clearFocus();
                } finally {
                    getTd().setText("");
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(@NotNull CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(@NotNull CharSequence s, int start, int before, int count) {
                // The listener is read on each change, so a listener set after construction still
                // receives queries.
                QueryListener listener = getListener();
                if (listener != null) listener.onQueryChanged(s.toString());
            }

            @Override public void afterTextChanged(@NotNull Editable s) {
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override public final void onClick(View view) {
                // The keyboard call and the text reset come before close, so the listener sees the
                // empty query first.
                KeyboardUtils.toggleSoftInput(context, getTd(), true);
                getTd().setText("");
                QueryListener listener = ChildPageSearchView.this.getListener();
                if (listener != null) listener.close();
                setVisibility(View.GONE);
            }
        });
    }

    public final void show() {
        setVisibility(View.VISIBLE);
        KeyboardUtils.toggleSoftInput(getContext(), searchInput, false);
    }

    @Nullable
    public final QueryListener getListener() {
        return listener;
    }

    public final void setListener(@Nullable QueryListener listener) {
        this.listener = listener;
    }

    @NotNull
    public final EditText getTd() {
        return this.searchInput;
    }

    /**
     * The key, text and close listeners were attached to the inflated EditText. Replacing this
     * field changes only the view that getTd returns to them.
     */
    public final void setTd(@NotNull EditText td) {
        this.searchInput = td;
    }
}
