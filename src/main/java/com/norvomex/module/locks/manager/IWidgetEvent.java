/*
 * Declares the listener interfaces that LockWidgetManager.registerEvent accepts, plus an EventType
 * enum that ties each event key to the interface a registered object must implement. A caller
 * registers an implementation under its EventType, and other code fetches it with getEvent and
 * casts it to getEventClass().
 */
package com.norvomex.module.locks.manager;

import android.app.Activity;

public final class IWidgetEvent {

	public enum EventType {

		ON_INTRUDER_EVENT("on_intruder_start", 1, IntruderEvent.class),

		ON_SETTING_EVENT("setting_event", 1, SettingEvent.class),

		UN_LOCK_SUCCESS("un_lock_success", 1, UnLockSuccessEvent.class),

		LOCK_TITLE_EVENT("lock_title_event", 1, LockTitleEvent.class),

		SET_LOCK_SUCCESS("set_lock_success", 1, SetLockSuccessEvent.class);

		private final String key;

		private final Class<?> eventClass;

		private final int priority;

		private EventType(String key, int priority, Class<?> eventClass) {
			this.key = key;
			this.priority = priority;
			this.eventClass = eventClass;
		}

		/**
		 * registerEvent uses this class for an isInstance check, so an object that does not
		 * implement this interface is not stored.
		 */
		public Class<?> getEventClass() {
			return eventClass;
		}
	}

	public interface IntruderEvent {
		/**
		 * <pre>当闯入者模式有效时，会回调我</pre>
		 * **/
		void onIntruder();
	}

	public interface SetLockSuccessEvent {

		void onSetLockSuccess(Activity activity);

		void onSetLockComplete(Activity activity);
	}

	public interface UnLockSuccessEvent {

		void onUnlockSuccess(String accountName);

		void onUnlockComplete(String accountName);
	}

	/**
	 * <pre>解锁界面事件处理。</pre>
	 * **/
	public interface SettingEvent {
		void onSetting();
	}

	public interface LockTitleEvent {

	}
}
