package com.norvomex.module.widget.time;

import android.content.Context;
import android.content.Intent;

import com.norvomex.widget.BaseWidget;

/** 时间widget: drawn and redrawn each minute by TextTimeWidgetService, which it starts and stops.
 * @package com.norvomex.module.widget.time
 */
public class TextTimeWidget extends BaseWidget {

    @Override
    protected void onWidgetEnabled(Context context) {
        super.onWidgetEnabled(context);
        // If the service is already running, this only delivers another start command.
        context.startService(new Intent(context, TextTimeWidgetService.class));
    }

    @Override
    protected void onWidgetDisabled(Context context) {
        super.onWidgetDisabled(context);
        // Stops the service however many times it was started.
        context.stopService(new Intent(context, TextTimeWidgetService.class));
    }
}
