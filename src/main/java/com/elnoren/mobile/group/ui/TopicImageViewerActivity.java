package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.TopicImage;

import java.util.ArrayList;
import java.util.List;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry: the images, the one shown first and
 * whether the image options show. A viewer started for a result hands the edited images back
 * under "editImageList".
 */
public class TopicImageViewerActivity extends BaseActivity {

    public static void start(Context context, List<TopicImage> images, int position, boolean showOptions) {
        context.startActivity(intentOf(context, images, position, showOptions));
    }

    public static void startForResult(Fragment fragment, List<TopicImage> images, int position, boolean showOptions,
                                      int requestCode) {
        fragment.startActivityForResult(intentOf(fragment.getContext(), images, position, showOptions), requestCode);
    }

    private static Intent intentOf(Context context, List<TopicImage> images, int position, boolean showOptions) {
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("imageList", new ArrayList<>(images));
        intent.putExtra("position", position);
        intent.putExtra("showOptions", showOptions);
        return intent;
    }
}
