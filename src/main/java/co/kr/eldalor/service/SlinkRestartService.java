/*
 * Receives broadcasts for the mirroring service and dispatches them by action. The restart action
 * is only logged and boot completion is ignored. The two notification actions start or stop smart
 * search on SlinkMainService when its instance exists.
 */
package co.kr.eldalor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.kr.eldalor.util.DebugLog;

public class SlinkRestartService extends BroadcastReceiver {

    private Context context;
    private DebugLog logger;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.logger = new DebugLog();
        this.context = context;
        logger.print("SlinkRestart"+intent.getAction());
        if ("ACTION.RESTART.SlinkMainService".equals(intent.getAction())) {
            logger.print("SlinkRestart");
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // 부팅 완료 시에는 처리하지 않는다
        } else if (intent.getAction().equals("slink_notification_init")) {
            // This is the action sent by the mirroring notification's content intent.
            if (SlinkMainService.instance != null) SlinkMainService.instance.startSmartSearch();
        } else if (intent.getAction().equals("slink_notification_finish")) {
            if (SlinkMainService.instance != null) SlinkMainService.instance.stopSmartSearch();
        }
    }


}
