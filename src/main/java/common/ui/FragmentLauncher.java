package common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.FragmentContainerActivity;

/**
 * Shows a fragment on a screen of its own: FragmentContainerActivity with the fragment class under
 * "fragment" and its arguments under "extras".
 */
public class FragmentLauncher {

    public static void start(Activity activity, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", fragmentClass);
        intent.putExtra("extras", args);
        activity.startActivity(intent);
    }
}
