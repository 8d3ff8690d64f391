package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base;

/**
 * Holds at most one view. After detachView, getView returns null, so callers must check it.
 */
public abstract class BasePresenter<V extends MvpView> {
    private V mView;

    /**
     * Set or attach the view to this presenter
     */
    public void attachView(V mvpView) {
        mView = mvpView;
    }

    /**
     * Detaches the view from this presenter.
     */
    public void detachView() {
        mView = null;
    }

    /**
     * Returns the attached view, or null if no view is attached.
     */
    public V getView() {
        return mView;
    }
}
