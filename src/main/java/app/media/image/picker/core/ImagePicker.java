package app.media.image.picker.core;

import com.fanzhou.common.AlbumItem;

import java.util.List;

/**
 * Holder of the image picker's callback type.
 */
public class ImagePicker {

    public interface Callback {
        void onAlbumItemPicked(AlbumItem item);

        void onImagesPicked(List<String> files, int from);
    }
}
