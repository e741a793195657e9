/*
 * Shows a full-screen popup of file-type filters (all, picture, music, video, document) and
 * reports the user's pick through a FileTypeListener. Callers construct it with a context and
 * anchor view, set the listener, then call show. Each show inflates a fresh layout and PopupWindow
 * and registers it with PopupManager. A type tap dismisses the popup only when a listener is set,
 * while the close icon dismisses it unconditionally.
 */
package cloud.evvelor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.main.common.widget.PopupManager;

public class FileTypePopup {
    /**
     * Only supplies the window that showAtLocation attaches to, since the popup fills the parent
     * at bottom gravity with zero offsets.
     */
    public View anchorView;
    public Context context;
    /**
     * Handlers read this at click time, so a listener set after show still receives later taps.
     */
    public FileTypeListener listener;

    public void setListener(FileTypeListener listener) {
        this.listener = listener;
    }

    public interface FileTypeListener{
        void onAllSelected();
        void onDocumentSelected();
        void onMusicSelected();
        void onVideoSelected();
        void onPictureSelected();
    }

    public FileTypePopup(Context context, View anchorView) {
        this.anchorView = anchorView;
        this.context = context;
    }

    /**
     * Every call builds a new view and window, so calling it twice opens two popups.
     */
    public void show(){
        View view = LayoutInflater.from(context).inflate(R.layout.cloud_file_type_view, null);
        // Inflating with a null parent and sizing the window MATCH_PARENT both ways makes it cover
        // the whole screen.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView closeView = view.findViewById(R.id.close);
        TextView allView = view.findViewById(R.id.all);
        TextView pictureView = view.findViewById(R.id.picture);
        TextView musicView = view.findViewById(R.id.music);
        TextView videoView = view.findViewById(R.id.video);
        TextView documentView = view.findViewById(R.id.document);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit instrumentation calls bracket each handler and should stay
                // paired around any added logic.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // With no listener the tap does nothing and the popup stays open, leaving the
                // close icon as the way out.
                if (listener != null){
                    listener.onAllSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null){
                    listener.onPictureSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        musicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null){
                    listener.onMusicSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null){
                    listener.onVideoSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        documentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null){
                    listener.onDocumentSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        popupWindow.setOutsideTouchable(true);
        // The background drawable is set together with outside-touchable and focusable so that
        // touches outside the content can dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM,0,0);
        // Registers the shown window with the shared PopupManager instance.
        PopupManager.getInstance().add(popupWindow);
    }

}
