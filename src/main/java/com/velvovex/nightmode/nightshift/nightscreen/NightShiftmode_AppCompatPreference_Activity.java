/*
 * Lets a framework PreferenceActivity use AppCompat widgets and theming by handing its
 * content-view, menu and title calls to one lazily created delegate and mirroring the lifecycle
 * callbacks it overrides to that delegate. Code that reads the public field directly sees null
 * until the first getDelegate call has created it.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * PreferenceActivity base that sends content views, menus, title changes and lifecycle events
 * through an AppCompatDelegate.
 */
public abstract class NightShiftmode_AppCompatPreference_Activity
        extends PreferenceActivity
{

    public AppCompatDelegate
            delegate;

    /**
     * Creates the delegate on first use and returns that same instance afterwards, so every
     * forwarding method shares one delegate; no callback is passed to it.
     */
    public final AppCompatDelegate
    getDelegate()
    {

        if (delegate == null)
            delegate = AppCompatDelegate.create(this, null);

        return delegate;

    }

    @Override
    public void
    addContentView(View
                           view, ViewGroup.LayoutParams
                           params)
    {

        getDelegate().addContentView(view, params);

    }

    @Override
    public MenuInflater
    getMenuInflater()
    {

        return getDelegate().getMenuInflater();

    }

    @Override
    public void
    invalidateOptionsMenu()
    {

        getDelegate().invalidateOptionsMenu();

    }

    @Override
    public void
    onConfigurationChanged(Configuration
                                   newConfig)
    {

        super.onConfigurationChanged(newConfig);

        getDelegate().onConfigurationChanged(newConfig);

    }

    @Override
    public void
    onCreate(Bundle
                     savedInstanceState)
    {

        // installViewFactory runs before super.onCreate so that AppCompat's inflater factory is in
        // place before any view is inflated; a LayoutInflater accepts only one factory, so if
        // another factory is set first, AppCompat's is not installed.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void
    onDestroy()
    {

        // The framework teardown runs first, and then the delegate releases its own state.
        super.onDestroy();

        getDelegate().onDestroy();

    }

    @Override
    public void
    onPostCreate(Bundle
                         savedInstanceState)
    {

        super.onPostCreate(savedInstanceState);

        getDelegate().onPostCreate(savedInstanceState);

    }

    @Override
    public void
    onPostResume()
    {

        super.onPostResume();

        getDelegate().onPostResume();

    }

    @Override
    public void
    onStop()
    {

        super.onStop();

        getDelegate().onStop();

    }

    @Override
    public void
    onTitleChanged(CharSequence
                           title, int
                           color)
    {

        super.onTitleChanged(title, color);

        // Passing the title on keeps the delegate's action bar showing the same text as the
        // activity.
        getDelegate().setTitle(title);

    }

    @Override
    public void
    setContentView(int
                           layoutResID)
    {

        // Content goes through the delegate so that it is placed inside AppCompat's decor rather
        // than the framework's own content frame.
        getDelegate().setContentView(layoutResID);

    }

    @Override
    public void
    setContentView(View
                           view)
    {

        getDelegate().setContentView(view);

    }

    @Override
    public void
    setContentView(View
                           view, ViewGroup.LayoutParams
                           params)
    {

        getDelegate().setContentView(view, params);

    }

}
