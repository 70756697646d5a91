/*
 * Callbacks for a crop dialog's confirm and cancel choices.
 */
package com.norvomex.module.cropview.myinterface;

/**
 * 类说明：
 * 1、适用于crop对话框的回调函数：
 * 2、主要包括confirm，cancel。
 */
public interface OnCropDialogListener {
	void onConfirm();
	void onCancel();
}
