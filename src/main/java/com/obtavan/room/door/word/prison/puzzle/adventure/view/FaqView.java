/*
 * WebView for the FAQ page: a plain WebViewClient keeps followed links inside this view, loadPage
 * loads a URL, and hide takes the view out of layout with GONE.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The FAQ page shown over the game.
 */
public class FaqView extends WebView {

    public FaqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
