package com.study.app.image;

import android.content.Context;

import com.elnoren.mobile.note.NoteImage;

import image.NoteImageStore;

/**
 * Keeps the images picked on this device under their code, in the note image store, so that the
 * note pages find them again by local path.
 */
public class ImageCache {
    private static ImageCache instance;

    private final NoteImageStore store;

    private ImageCache(Context context) {
        store = NoteImageStore.getInstance(context);
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    public void save(NoteImage image) {
        store.save(image);
    }
}
