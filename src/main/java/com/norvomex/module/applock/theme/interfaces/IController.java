package com.norvomex.module.applock.theme.interfaces;

/**
 * View contract for showing and hiding a loading indicator.
 */
public interface IController {
    void showLoading();
    void hideLoading();
}
