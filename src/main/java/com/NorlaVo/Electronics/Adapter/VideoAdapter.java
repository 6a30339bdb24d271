/*
 * Lists a course's videos with a title, duration and state icon, and sends taps to
 * EducationDetailActivity to play them. The isBuy flag is fixed at construction. When it is false,
 * only position 0 is playable; every other row shows a lock and ignores taps. The icon follows
 * each item's isPlay and is_view flags: pause while playing, black play once viewed, blue play
 * otherwise. The id field remembers the last tapped video across all rows, and that decides the
 * flag passed to showVideoNoRequest.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.Electronics.Activity.EducationDetailActivity;
import com.NorlaVo.Electronics.Model.CourseDetail;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.view.MyTextView;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CourseDetail.VideosBean> List_Item;
    private Context context;
    /**
     * When true, every video is playable; when false, only the first.
     */
    boolean isBuy;
    /**
     * The id field starts at 0 and holds the id of the last tapped video. The count field is only
     * scratch space for the last-row check in onBindViewHolder.
     */
    int id = 0, count;
    EducationDetailActivity educationDetailActivity;

    public VideoAdapter(ArrayList<CourseDetail.VideosBean> List_Item,
                        Context context, boolean isBuy, EducationDetailActivity educationDetailActivity) {
        this.List_Item = List_Item;
        this.context = context;
        this.isBuy = isBuy;
        this.educationDetailActivity = educationDetailActivity;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_video_item, parent, false);
        return new VideoAdapter.MenuItemViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        // count is the 1-based row number.
        count = position + 1;

        // Hides the divider under the final row and shows it under the others. For example, with
        // 5 videos, position 4 gives count 5, which equals the size.
        if (List_Item.size() == count) {
            menuItemHolder.linLine.setVisibility(View.GONE);
        } else {
            menuItemHolder.linLine.setVisibility(View.VISIBLE);
        }

        menuItemHolder.textTitle.setText(List_Item.get(position).getTitle());
        menuItemHolder.textDuration.setText(List_Item.get(position).getDuration());
        // Without purchase, row 0 gets the normal state icon and every later row gets the lock
        // icon.
        if (!isBuy) {
            if (position == 0) {
                if (List_Item.get(position).isPlay())
                    menuItemHolder.imagePlay.setImageResource(R.drawable.ic_pause);
                else if (List_Item.get(position).isIs_view())
                    menuItemHolder.imagePlay.setImageResource(R.drawable.ic_play_black);
                else {
                    menuItemHolder.imagePlay.setImageResource(R.drawable.ic_play_blue);
                }
            } else
                menuItemHolder.imagePlay.setImageResource(R.drawable.ic_lock);
        } else {
            // Purchased courses choose the icon the same way for every row: pause, then viewed,
            // then unviewed.
            if (List_Item.get(position).isPlay())
                menuItemHolder.imagePlay.setImageResource(R.drawable.ic_pause);
            else if (List_Item.get(position).isIs_view())
                menuItemHolder.imagePlay.setImageResource(R.drawable.ic_play_black);
            else {
                menuItemHolder.imagePlay.setImageResource(R.drawable.ic_play_blue);
            }
        }
        menuItemHolder.linCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewed videos go to showVideoNoRequest, and unviewed ones go to showVideo. Each
                // path first stores the tapped id in the id field.
                if (isBuy) {
                    if (List_Item.get(position).isIs_view()) {
                        // The last argument is true only when the same video is tapped twice in a
                        // row. For example, tapping video 7 first compares it with 0 and passes
                        // false, setting id to 7. Tapping it again passes true.
                        if (id == List_Item.get(position).getId()) {
                            id = List_Item.get(position).getId();
                            // The row's imagePlay view is handed to the activity together with the
                            // video's id, URL, position and image.
                            educationDetailActivity.showVideoNoRequest(List_Item.get(position).getId(), List_Item.get(position).getVideo(), position, List_Item.get(position).getImage(), menuItemHolder.imagePlay, true);

                        } else {
                            id = List_Item.get(position).getId();
                            educationDetailActivity.showVideoNoRequest(List_Item.get(position).getId(), List_Item.get(position).getVideo(), position, List_Item.get(position).getImage(), menuItemHolder.imagePlay, false);

                        }
                    } else {
                        id = List_Item.get(position).getId();
                        educationDetailActivity.showVideo(List_Item.get(position).getId(), List_Item.get(position).getVideo(), position, List_Item.get(position).getImage(), menuItemHolder.imagePlay);

                    }
                } else if (position == 0) {
                    if (List_Item.get(position).isIs_view()) {
                        if (id == List_Item.get(position).getId()) {
                            id = List_Item.get(position).getId();
                            educationDetailActivity.showVideoNoRequest(List_Item.get(position).getId(), List_Item.get(position).getVideo(), position, List_Item.get(position).getImage(), menuItemHolder.imagePlay, true);

                        } else {
                            id = List_Item.get(position).getId();
                            educationDetailActivity.showVideoNoRequest(List_Item.get(position).getId(), List_Item.get(position).getVideo(), position, List_Item.get(position).getImage(), menuItemHolder.imagePlay, false);

                        }
                    } else {
                        id = List_Item.get(position).getId();
                        educationDetailActivity.showVideo(List_Item.get(position).getId(), List_Item.get(position).getVideo(), position, List_Item.get(position).getImage(), menuItemHolder.imagePlay);

                    }
                }

            }
        });

    }


    @Override
    public int getItemCount() {

        // A null list yields zero rows.
        return (null != List_Item ? List_Item.size() : 0);

    }

    /**
     * Caches the title, duration, tap area, divider and icon views found in custom_video_item.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MyTextView textTitle, textDuration;
        private LinearLayout linCategory, linLine;
        private ImageView imagePlay;

        public MenuItemViewHolder(View view) {
            super(view);
            this.textTitle = view.findViewById(R.id.text_title);
            this.textDuration = view.findViewById(R.id.text_duration);
            this.imagePlay = view.findViewById(R.id.image_play);
            this.linCategory = view.findViewById(R.id.lin_category);
            this.linLine = view.findViewById(R.id.lin_line);

        }
    }
}
