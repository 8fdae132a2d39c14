package app.printer.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.function.Consumer;

/**
 * A broadcast receiver that hands each intent it receives to the given consumer.
 */
public class BroadcastReceiverAdapter extends BroadcastReceiver {
    public final Consumer<Intent> onReceive;

    public BroadcastReceiverAdapter(Consumer<Intent> onReceive) {
        this.onReceive = onReceive;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceive.accept(intent);
    }
}
