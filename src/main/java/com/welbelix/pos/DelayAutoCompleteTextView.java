/*
 * Puts a pause between typing and lookup by sending each filter request through a Handler message
 * delayed by AUTOCOMPLETE_DELAY ms. performFiltering shows the loading indicator and posts the
 * delayed message, the Handler then calls the superclass filter, and onFilterComplete hides the
 * indicator. The indicator is optional and is set with setLoadingIndicator.
 */
package com.welbelix.pos;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * An AutoCompleteTextView that filters only after typing pauses for AUTOCOMPLETE_DELAY ms; each
 * keystroke restarts the wait. The loading indicator shows from the keystroke until the filter
 * completes.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * The message "what" code, used both to post a request and to cancel a pending one.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int AUTOCOMPLETE_DELAY = 750;

    private ProgressBar mLoadingIndicator;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Calls the superclass filter directly; calling the overridden method here would only
            // post another delayed message and never filter.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Dropping any pending request before posting a new one is what restarts the wait: typing
        // "a" then "b" within 750 ms gives one filter of "ab", 750 ms after the "b".
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        // Hides the indicator before the superclass handles the result count.
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
