package ch.brivato.android.trak.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.service.ConnectService;
import ch.brivato.cplib.util.TCUtils;

/**
 * Base of the screens that talk to a connected dive computer. Its layout holds a subtitle, which
 * shows the connected device, above a container for the subclass's child view. While displayed,
 * the screen listens to the connect service and is checked again on every connect and disconnect.
 *
 * @param <T> the view holder of the subclass
 */
public abstract class AbstractConnectFragment<T extends AbstractConnectFragment.ViewHolder> extends AbstractFragment
        implements ConnectService.OnConnectListener {

    /** Device types whose settings this app can read and write */
    private static final short[] DC_SETTINGS_TYPES = {TCUtils.DEVICE_TYPE_ALADIN_MATRIX, TCUtils.DEVICE_TYPE_A1, TCUtils.DEVICE_TYPE_A2, TCUtils.DEVICE_TYPE_GALILEO_SPORT, TCUtils.DEVICE_TYPE_GALILEO_3, TCUtils.DEVICE_TYPE_HUDC};

    protected T viewHolder;
    private ConnectService connectService;
    private boolean dcSettingsOutOfSync = true;
    private short dcType;

    static class ViewHolder {
        ViewGroup parent;
        ViewGroup child;
        TextView textSubtitle;

        /**
         * Adopts the child view and puts it into the container, unless it is already there.
         */
        ViewHolder withChild(ViewGroup child) {
            this.child = child;
            if (child.getParent() == null) {
                parent.addView(child);
            }
            return this;
        }
    }

    protected abstract T onCreateViewHolder();

    /**
     * Called on every creation of the view, with the holder of the previous one (its child view is
     * then already set).
     */
    protected abstract T onUpdateViewHolder(T holder, LayoutInflater inflater);

    /**
     * @param callback true when the views should be filled from the model again
     */
    protected abstract void onCheckViewHolder(T holder, boolean callback);

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_connect, container, false);
            viewHolder = onCreateViewHolder();
            viewHolder.parent = (ViewGroup) view.findViewById(R.id.fragment_connect_container);
            viewHolder.textSubtitle = (TextView) view.findViewById(R.id.fragment_connect_subtitle);
        }
        viewHolder = onUpdateViewHolder(viewHolder, inflater);
        getConnectService().setOnConnectListener(this);
        onCheckViewHolder(viewHolder, true);
        return view;
    }

    @Override
    public View onUpdateView(View view) {
        onCheckViewHolder(viewHolder, true);
        return super.onUpdateView(view);
    }

    /**
     * The connect service tells before it switches its connection type, so the screen is checked
     * once the broadcast is handled. A new device may hold other settings.
     */
    @Override
    public void onConnect() {
        setDcSettingsOutOfSync(true);
        updateDisplayedView();
    }

    @Override
    public void onDisconnect() {
        updateDisplayedView();
    }

    private void updateDisplayedView() {
        final View view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        onUpdateView();
                    }
                }
            });
        }
    }

    public ConnectService getConnectService() {
        return connectService;
    }

    /**
     * Also listens from now on, so the connect service follows the connection before this screen
     * is first displayed.
     */
    public void setConnectService(ConnectService connectService) {
        this.connectService = connectService;
        connectService.setOnConnectListener(this);
    }

    protected boolean isDcSettingsOutOfSync() {
        return dcSettingsOutOfSync;
    }

    protected void setDcSettingsOutOfSync(boolean dcSettingsOutOfSync) {
        this.dcSettingsOutOfSync = dcSettingsOutOfSync;
    }

    /**
     * Checks the connection type first, so a USB bridge is not set up again.
     */
    protected boolean isDeviceConnectedBle() {
        return !getConnectService().isUsbDeviceConnected() && getConnectService().isConnected();
    }

    protected short getDcType() {
        return dcType;
    }

    protected void setDcType(short dcType) {
        this.dcType = dcType;
    }

    /**
     * @return whether the device type read last is one whose settings can be edited
     */
    protected boolean isDeviceNameDcSettingsEnabled() {
        for (short type : DC_SETTINGS_TYPES) {
            if (type == dcType) {
                return true;
            }
        }
        return false;
    }
}
