package com.norvomex.module.applock.theme;

import android.app.Activity;
import android.view.View;

import com.norvomex.module.applock.theme.interfaces.IUpdateController;
import com.norvomex.module.applock.theme.presenter.AppLockPresenter;

/**
 * A screen of the launcher's apps, loaded by an AppLockPresenter while a progress mark shows.
 */
abstract class AppsActivity extends Activity implements IUpdateController {

    /**
     * Null until show runs, so subclasses call show in onCreate before touching it.
     */
    AppLockPresenter presenter;
    private View loading;

    /** Shows this layout, whose applock_loading view is the progress mark, and attaches the presenter. */
    void show(int layout) {
        setContentView(layout);
        loading = findViewById(R.id.applock_loading);
        presenter = new AppLockPresenter(this);
        presenter.attach(this);
    }

    @Override
    protected void onDestroy() {
        // Relies on show having run; otherwise presenter is still null here.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
