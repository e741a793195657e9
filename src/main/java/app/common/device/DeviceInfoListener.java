/*
 * DeviceInfo.notifyChanged calls onChanged on each listener added to it.
 */
package app.common.device;

public interface DeviceInfoListener {
    void onChanged();
}
