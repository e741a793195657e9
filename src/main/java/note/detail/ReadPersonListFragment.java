package note.detail;

import app.core.mobile.base.BaseFragment;

/**
 * A screen the app opens through FragmentLauncher; this project holds only its entry.
 */
public class ReadPersonListFragment extends BaseFragment {
}
