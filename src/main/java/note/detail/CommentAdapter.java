/*
 * Binds the mixed items of a note page to rows that are built in code, with no layout files.
 * getDefItemViewType picks a view type from each item's class, and for NoteDetailHeader also from
 * its number. onCreateDefViewHolder builds the matching view, and convert fills it after clearing
 * the click listeners left on the recycled row. The setters hold page state that later binds read.
 * Only setSortBarVisibility, setReplyCount and setShowFooter refresh the list themselves; the
 * other setters show only after the next refresh. Taps are passed on to Listener,
 * ReplyActionListener and NoteImageListener.
 */
package note.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.study.app.note.NoteImageListener;
import com.study.app.topic.ReplyActionListener;

import java.util.List;

import app.core.base.util.ScreenUtils;
import app.core.mobile.note.footer.FooterController;
import app.util.common.BitmapSaver;

/**
 * The rows under the note page: the header views (draft notice, note web view), then the items of
 * the list the fragment keeps (body header, old-style text and image rows, attachments, update
 * record, recommendations, comment header, replies and "more replies" rows), then the footer and
 * the load-more row.
 */
public class CommentAdapter extends BaseQuickAdapter<Parcelable, BaseViewHolder> {

    /**
     * The host of the list: told when a reply row is tapped.
     */
    public interface Listener {
        /**
         * Called together with ReplyActionListener.onReplyClick when a reply row is tapped, and
         * only while replying is enabled.
         */
        void onReplyClick(TopicReply reply);
    }

    /**
     * TYPE_OTHER covers any item class not matched in getDefItemViewType. Its row is bound as an
     * empty text row.
     */
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_REPLY = 1;
    private static final int TYPE_MORE = 2;
    private static final int TYPE_BODY_HEADER = 3;
    private static final int TYPE_COMMENT_HEADER = 4;
    private static final int TYPE_UPDATE_HEADER = 5;
    private static final int TYPE_TEXT = 6;
    private static final int TYPE_IMAGE = 7;
    private static final int TYPE_ATTACHMENTS = 8;
    private static final int TYPE_RECOMMEND = 9;

    private Listener listener;
    private ReplyActionListener replyListener;
    private FlowerSource flowerSource;

    /**
     * The flowers a reply's author has received, by uid (null until known).
     */
    public interface FlowerSource {
        UserFlower getUserFlower(int uid);
    }
    private NoteImageListener imageListener;
    private ViewNoteBody.BodyCallback bodyCallback;
    private FooterController footerController;
    private TextView footerView;
    private Context context;
    private NoteInfo noteInfo;
    private UserAuth userAuth;
    private boolean local;
    private int loadOffset;
    private boolean editable;
    /**
     * Starts at 2, so the comment header shows the oldest-first label until setOrder changes it.
     */
    private int order = 2;
    private int noteType;
    private boolean summary;
    private boolean replyEnabled = true;
    private boolean expandable = true;
    private int praiseVisibility = View.VISIBLE;
    private int sortBarVisibility = View.VISIBLE;
    /**
     * -1 means not set. bindCommentHeader then falls back to the note's own reply count.
     */
    private int replyCount = -1;
    private boolean showFooter;

    /**
     * The layout id 0 is never inflated, because onCreateDefViewHolder builds every row view
     * itself.
     */
    public CommentAdapter(List<Parcelable> data) {
        super(0, data);
    }

    /**
     * Adds a view above the items, once: a view that is already a header stays where it is.
     */
    public void addHeader(View header) {
        // Returns when header is null or is already a child of the header layout, so a second call
        // does not add it twice.
        if (header == null || (getHeaderLayout() != null && header.getParent() == getHeaderLayout())) {
            return;
        }
        // A view can have only one parent, so it is detached from any earlier parent before it is
        // added.
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        addHeaderView(header);
    }

    public void setCallback(FooterController footerController) {
        this.footerController = footerController;
    }

    public void attach(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        setOnLoadMoreListener(listener, recyclerView);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        setEnableLoadMore(enabled);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFlowerSource(FlowerSource flowerSource) {
        this.flowerSource = flowerSource;
    }

    public void setReplyListener(ReplyActionListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setImageListener(NoteImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setBodyCallbacks(ViewNoteBody.BodyCallback bodyCallback) {
        this.bodyCallback = bodyCallback;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setLoadOffset(int loadOffset) {
        this.loadOffset = loadOffset;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 2 lists the oldest reply first, any other value the newest.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    /**
     * Without replying, reply rows take no taps and the "more replies" rows do not expand.
     */
    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    /**
     * Whether the comment header offers the order switch.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setPraiseVisibility(int visibility) {
        this.praiseVisibility = visibility;
    }

    public void setSortBarVisibility(int visibility) {
        this.sortBarVisibility = visibility;
        // Refreshes so that the comment header shows or drops the order label at once.
        notifyDataSetChanged();
    }

    /**
     * The count the comment header shows; until it is set, the note's reply count.
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
        // Refreshes so that the comment header shows the new count at once.
        notifyDataSetChanged();
    }

    /**
     * The footer row shows the footer controller's text ("that is all") below the replies.
     */
    public void setShowFooter(boolean show) {
        showFooter = show;
        applyFooter();
        notifyDataSetChanged();
    }

    /**
     * Keeps the footer in step with showFooter. When off, it removes all footers. When on, it
     * builds the text view once and adds it only when no footer is present, so repeated calls do
     * not stack footers.
     */
    private void applyFooter() {
        if (!showFooter) {
            removeAllFooterView();
            return;
        }
        if (footerView == null) {
            if (context == null) {
                // Added once the adapter is on its list and a context is known.
                return;
            }
            footerView = new TextView(context);
            footerView.setGravity(android.view.Gravity.CENTER);
            int padding = ScreenUtils.dp2px(context, 12);
            footerView.setPadding(padding, padding, padding, padding);
        }
        // The text is read again on each call, so the footer follows the controller's current
        // text.
        footerView.setText(footerController != null ? footerController.getText() : "");
        if (getFooterLayoutCount() == 0) {
            addFooterView(footerView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the list's context, so a footer that was asked for before the adapter was attached
        // can now be built.
        context = recyclerView.getContext();
        applyFooter();
    }

    public void setFooterVisibility(int visibility) {
        setShowFooter(visibility == View.VISIBLE);
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    @Override
    public long getItemId(int position) {
        // position includes the header views, so their count is taken off to index the data. A
        // header or footer position gives a null item.
        Parcelable item = getItem(position - getHeaderLayoutCount());
        if (item != null) {
            // The identity hash stays the same while the same object is in the list. Two equal but
            // separate items still get different ids.
            return System.identityHashCode(item);
        }
        // Rows without an item get a negative id from their view type; for example, view type 5
        // gives -7.
        return -2L - getItemViewType(position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Here position is already an index into mData, with the header views not counted.
        Parcelable item = mData.get(position);
        if (item instanceof TopicReply) {
            return TYPE_REPLY;
        } else if (item instanceof NoteReplyMoreBean) {
            return TYPE_MORE;
        } else if (item instanceof NoteDetailHeader) {
            int number = ((NoteDetailHeader) item).getNumber();
            // Number 0 is the body header, 1 is the comment header, and any other number is the
            // update header.
            return number == 0 ? TYPE_BODY_HEADER : number == 1 ? TYPE_COMMENT_HEADER : TYPE_UPDATE_HEADER;
        } else if (item instanceof NoteText) {
            return TYPE_TEXT;
        } else if (item instanceof NoteImage) {
            return TYPE_IMAGE;
        } else if (item instanceof AttachmentList) {
            return TYPE_ATTACHMENTS;
        } else if (item instanceof RecommendNote) {
            return TYPE_RECOMMEND;
        }
        return TYPE_OTHER;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        // Reply rows stack four children that bindReply reads by index: the name in bold, the
        // content, the praise count and a row of pictures. Every type not handled here gets a
        // plain TextView.
        if (viewType == TYPE_BODY_HEADER) {
            view = new ViewNoteBody(context);
        } else if (viewType == TYPE_IMAGE) {
            ImageView image = new ImageView(context);
            // Together with FIT_CENTER, the image row keeps the picture's aspect ratio at full
            // width.
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view = image;
        } else if (viewType == TYPE_REPLY) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(context);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(name);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
            row.addView(new LinearLayout(context));
            view = row;
        } else {
            view = new TextView(context);
        }
        // Every row type gets 12dp of padding at the sides and half that at the top and bottom.
        int padding = ScreenUtils.dp2px(context, 12);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Parcelable item) {
        // The adapter position, header rows included, which is what the listeners are given.
        final int position = helper.getAdapterPosition();
        View view = helper.itemView;
        Context context = view.getContext();
        // A recycled view keeps the listeners of its last item. Clearing them here means a type
        // that sets no listener is left without one.
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        switch (helper.getItemViewType()) {
            case TYPE_REPLY:
                bindReply((ViewGroup) view, (TopicReply) item, position);
                break;
            case TYPE_MORE:
                bindMore((TextView) view, (NoteReplyMoreBean) item);
                break;
            case TYPE_BODY_HEADER:
                ViewNoteBody body = (ViewNoteBody) view;
                body.setBodyCallback(bodyCallback);
                body.setNoteInfo(noteInfo, summary);
                break;
            case TYPE_COMMENT_HEADER:
                bindCommentHeader((TextView) view);
                break;
            case TYPE_UPDATE_HEADER:
                ((TextView) view).setText(noteInfo != null ? noteInfo.getUpdateText() : "");
                break;
            case TYPE_TEXT:
                bindText((TextView) view, (NoteText) item, position);
                break;
            case TYPE_IMAGE:
                bindImage((ImageView) view, (NoteImage) item, position);
                break;
            case TYPE_ATTACHMENTS:
                AttachmentList list = (AttachmentList) item;
                int count = list.getAttachmentList() == null ? 0 : list.getAttachmentList().size();
                ((TextView) view).setText(context.getString(R.string.comment_adapter_attachments, count));
                break;
            case TYPE_RECOMMEND:
                final RecommendNote note = (RecommendNote) item;
                ((TextView) view).setText(note.getTitle());
                // Adds each shown recommendation once to the fragment's static list. The contains
                // check keeps a rebind from adding it again.
                if (!NoteDetailFragment.recommendNotes.contains(note)) {
                    NoteDetailFragment.recommendNotes.add(note);
                }
                view.setOnClickListener(v -> {
                    if (imageListener != null) {
                        imageListener.onRecommendClick(note);
                    }
                });
                break;
            default:
                if (view instanceof TextView) {
                    ((TextView) view).setText("");
                }
                break;
        }
    }

    private void bindReply(ViewGroup row, final TopicReply reply, final int position) {
        Context context = row.getContext();
        // Flowers are looked up only when the creator id is all digits. For example, "1024" is
        // parsed and looked up, while an id such as "u12" shows the plain name.
        UserFlower flower = flowerSource == null || !TextUtils.isDigitsOnly(String.valueOf(reply.getCreater_id())) ? null
                : flowerSource.getUserFlower(Integer.parseInt(reply.getCreater_id()));
        ((TextView) row.getChildAt(0)).setText(flower == null ? reply.getCreater_name()
                : context.getString(R.string.comment_adapter_flowers, reply.getCreater_name(), flower.getCount()));
        // Null content is shown as empty text. Emoticon codes are drawn as icons at size 20.
        String content = reply.getContent() == null ? "" : reply.getContent();
        ((TextView) row.getChildAt(1)).setText(SmileUtils.getSmiledTextByIconSize(context, content, 20));
        TextView praise = (TextView) row.getChildAt(2);
        praise.setText(context.getString(R.string.comment_adapter_praise, reply.getPraiseCount()));
        // A praise count of zero hides the praise line.
        praise.setVisibility(reply.getPraiseCount() > 0 ? View.VISIBLE : View.GONE);
        bindReplyImages((LinearLayout) row.getChildAt(3), reply.getImg_data());
        // Without replying, the row still shows its text, but it keeps the null listeners that
        // convert set.
        if (!replyEnabled) {
            return;
        }
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReplyClick(reply);
            }
            if (replyListener != null) {
                replyListener.onReplyClick(reply);
            }
        });
        // Returning true uses up the long press, so it is not also taken as a tap.
        row.setOnLongClickListener(v -> {
            if (replyListener != null) {
                replyListener.onReplyMenu(reply, position);
            }
            return true;
        });
    }

    /**
     * One thumbnail row with the reply's pictures.
     */
    private void bindReplyImages(LinearLayout imageRow, List<TopicImage> images) {
        // Cleared first, because the row may be recycled from another reply with other pictures.
        imageRow.removeAllViews();
        if (images == null) {
            return;
        }
        // Each picture is an 80dp square, cropped to fill it and loaded from its URL.
        int size = ScreenUtils.dp2px(imageRow.getContext(), 80);
        for (TopicImage image : images) {
            ImageView view = new ImageView(imageRow.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageRow.addView(view, new LinearLayout.LayoutParams(size, size));
            BitmapSaver.display(view.getContext(), image.getImgUrl(), view);
        }
    }

    /**
     * Shows a fixed label with no count. A tap asks ReplyActionListener to expand the parent
     * reply, and does nothing when there is no parent.
     */
    private void bindMore(TextView view, NoteReplyMoreBean item) {
        final TopicReply parent = item.getTopicReply();
        view.setText(R.string.comment_adapter_more_replies);
        view.setTextColor(0xff0099ff);
        if (!replyEnabled) {
            return;
        }
        view.setOnClickListener(v -> {
            if (replyListener != null && parent != null) {
                replyListener.onExpandReply(parent);
            }
        });
    }

    private void bindCommentHeader(TextView view) {
        Context context = view.getContext();
        // For example, with replyCount still -1 and a note of 7 replies, the header shows 7. After
        // setReplyCount(3) it shows 3, and with no note it shows 0.
        int count = replyCount >= 0 ? replyCount : (noteInfo != null ? noteInfo.getReply_count() : 0);
        StringBuilder text = new StringBuilder(context.getString(R.string.comment_adapter_header, count));
        // The order label shows only when the header is expandable and the sort bar is visible.
        // Order 2 shows the oldest-first label.
        if (expandable && sortBarVisibility == View.VISIBLE) {
            text.append("  ").append(context.getString(order == 2
                    ? R.string.comment_adapter_order_oldest : R.string.comment_adapter_order_newest));
        }
        // The note's praise count is added only while praise is visible and a note is set.
        if (praiseVisibility == View.VISIBLE && noteInfo != null) {
            text.append("  ").append(context.getString(R.string.comment_adapter_praise, noteInfo.getPraise_count()));
        }
        view.setText(text);
    }

    private void bindText(TextView view, final NoteText item, final int position) {
        view.setText(item.getText());
        view.setOnClickListener(v -> {
            if (imageListener != null) {
                imageListener.onTextClick(item, position);
            }
        });
        // The long press is used up only when the listener returns true; otherwise it goes on to
        // the default handling.
        view.setOnLongClickListener(v -> imageListener != null && imageListener.onTextLongClick(item, position));
    }

    private void bindImage(ImageView view, final NoteImage item, final int position) {
        // Uses the local copy when its path is set, and the remote URL otherwise.
        String url = !TextUtils.isEmpty(item.getLocalPath()) ? item.getLocalPath() : item.getImgUrl();
        BitmapSaver.display(view.getContext(), url, view);
        view.setOnClickListener(v -> {
            // isClickable lets the listener turn previews off without the listener being removed.
            if (imageListener != null && imageListener.isClickable()) {
                imageListener.onImagePreview(item, position);
            }
        });
        view.setOnLongClickListener(v -> imageListener != null && imageListener.onImageLongClick(item, position));
    }
}
