/*
 * Callback that is handed a raw, untyped list on confirmation.
 */
package com.norvomex.module.applock.theme.interfaces;

import java.util.ArrayList;

public interface IConfirmHandle {
    void onConfirm(ArrayList list);
}
