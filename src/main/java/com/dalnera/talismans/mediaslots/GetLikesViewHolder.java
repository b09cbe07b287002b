/*
 * Shows three randomly chosen media slots in one list row, each with an image and a Like button,
 * plus a progress bar while loading. refresh asks MediaSlotManager to load slots, then ignores the
 * delivered list and binds three slots from pickRandom instead. bindSlots hides all three blocks
 * when that pick is empty; otherwise it fills them and attaches fresh like listeners.
 */
package com.dalnera.talismans.mediaslots;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GetLikesViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.ms_img1)
    ImageView img1;

    @BindView(R.id.ms_img2)
    ImageView img2;

    @BindView(R.id.ms_img3)
    ImageView img3;

    @BindView(R.id.ms_btn1)
    TextView btn1;

    @BindView(R.id.ms_btn2)
    TextView btn2;

    @BindView(R.id.ms_btn3)
    TextView btn3;

    @BindView(R.id.ll_1)
    LinearLayout layout1;

    @BindView(R.id.ll_2)
    LinearLayout layout2;

    @BindView(R.id.ll_3)
    LinearLayout layout3;

    @BindView(R.id.pBar)
    ProgressBar pBar;

    public GetLikesViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Shows the spinner, which both callbacks hide again. An error leaves the slots bound earlier
     * unchanged.
     */
    public void refresh() {
        pBar.setVisibility(View.VISIBLE);
        MediaSlotManager.getInstance().loadSlots(false, new MediaSlotManager.MediaSlotCallback() {
            @Override
            public void onLoaded(List<MediaSlot> slots) {
                pBar.setVisibility(View.GONE);
                // The list passed to onLoaded is not used; the three slots come from the manager.
                bindSlots(MediaSlotManager.getInstance().pickRandom(3, false));
            }

            @Override
            public void onError() {
                pBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A non-empty list must hold at least three slots, because indexes 0, 1 and 2 are read without
     * any check.
     */
    private void bindSlots(List<MediaSlot> slots) {
        if (slots.isEmpty()) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
        } else {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
            final MediaSlot slot0 = slots.get(0);
            final MediaSlot slot1 = slots.get(1);
            final MediaSlot slot2 = slots.get(2);

            Picasso.with(App.appContext).load(slot0.getMedia_url()).placeholder(R.drawable.placeholder).into(img1);
            Picasso.with(App.appContext).load(slot1.getMedia_url()).placeholder(R.drawable.placeholder).into(img2);
            Picasso.with(App.appContext).load(slot2.getMedia_url()).placeholder(R.drawable.placeholder).into(img3);

            // Each label reflects its slot's liked flag at bind time.
            if (slot0.isLiked())
                btn1.setText("Liked");
            else
                btn1.setText("Like");

            if (slot1.isLiked())
                btn2.setText("Liked");
            else
                btn2.setText("Like");

            if (slot2.isLiked())
                btn3.setText("Liked");
            else
                btn3.setText("Like");


            // Listeners are replaced on each bind and capture this bind's slots, so a tap acts on
            // the slot whose image is shown. A slot already liked is ignored. Otherwise it goes to
            // likeSlot, and the label changes at once without any callback.
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!slot0.isLiked()) {
                        MediaSlotManager.getInstance().likeSlot(slot0);
                        btn1.setText("Liked");
                    }
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!slot1.isLiked()) {
                        MediaSlotManager.getInstance().likeSlot(slot1);
                        btn2.setText("Liked");
                    }
                }
            });

            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!slot2.isLiked()) {
                        MediaSlotManager.getInstance().likeSlot(slot2);
                        btn3.setText("Liked");
                    }
                }
            });
        }
    }
}
