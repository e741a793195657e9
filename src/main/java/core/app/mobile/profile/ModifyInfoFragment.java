package core.app.mobile.profile;

import android.support.v4.app.Fragment;

/**
 * The page that changes the user's info; its argument "modify" says what (1 is the password).
 * This project holds only its entry.
 */
public class ModifyInfoFragment extends Fragment {
}
