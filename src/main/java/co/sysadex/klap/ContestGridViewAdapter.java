/*
 * Adapts a list of Contest objects into grid cells, each showing the contest's name, time left, a
 * "new" tag and a remotely loaded image. Rows are recycled through a RecordHolder kept in the view
 * tag. Tapping a cell sends the contest in a Bundle either to WinnerActivity or, for results, to
 * ContestActivity. The context must be an Activity, because it supplies the inflater and starts
 * those screens.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import it.sephiroth.android.library.picasso.MemoryPolicy;
import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

public class ContestGridViewAdapter extends ArrayAdapter<Contest> {

    /**
     * Sent under the "from_calling" key so the launched screen can tell it was opened from this
     * grid.
     */
    public static final String ACTIVITY_FROM = "activity_menu";

    Context context;
    int layoutResourceId;
    ArrayList<Contest> data = new ArrayList<>();
    int CONTEST_TYPE_CODE;

    /**
     * Key under which the tapped Contest is stored in the Bundle for both target activities.
     */
    public static String RESULT_CONTEST_OBJECT = "result_contest_object";

    public ContestGridViewAdapter(Context context, int layoutResourceId,
                                  ArrayList<Contest> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // The adapter keeps the same list reference it hands to the superclass, so both index the
        // same items.
        this.data = data;
    }

    ContestsFragment contestsFragment;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        // Fetched once and made final so the binding below and the click listener both use the
        // item at this position.
        final Contest contest=data.get(position);

        // A null convertView means a brand-new row: inflate it and cache its child views in a
        // holder so recycled rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.label_name);
            holder.txtLeftTime = (TextView) row.findViewById(R.id.label_left_time);
            holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
            holder.image_tag_new=(ImageView)row.findViewById(R.id.img_tag_new);

            row.setTag(holder);

        } else {
            holder = (RecordHolder) row.getTag();
        }
        holder.txtTitle.setText(contest.getName());
        holder.txtLeftTime.setText(contest.getTime_left());
        // Set in both directions on every bind, because a recycled row may still show the previous
        // contest's tag.
        holder.image_tag_new.setVisibility(contest.isNew() ? View.VISIBLE : View.GONE);

        // NO_CACHE skips the memory-cache lookup, so each bind requests the image again; the
        // preload drawable shows while loading and also on failure.
        Picasso
                .with(getContext())
                .load(contest.getImage())
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.img_preload)
                .error(R.drawable.img_preload)
                .into(holder.imageItem);

        // The listener is replaced on every bind so a recycled row opens the contest it now shows,
        // not an earlier one.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finished contests with a winner open the winner screen with a plain
                // startActivity, and nothing comes back.
                if (contest.isWinner()) {
                    //WINNER MODE

                    Intent intent = new Intent(context, WinnerActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(RESULT_CONTEST_OBJECT, contest);
                    bundle.putString("from_calling", ACTIVITY_FROM);

                    intent.putExtras(bundle);

                    context.startActivity(intent);

                } else {
                    //NORMAL MODE
                    CONTEST_TYPE_CODE=1;
                    // Started for a result with MenuActivity's request code so the menu gets a
                    // callback afterwards; this cast requires the context to be a MenuActivity.
                    Intent intent = new Intent(((MenuActivity) context), ContestActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(RESULT_CONTEST_OBJECT, contest);
                    bundle.putString("from_calling", ACTIVITY_FROM);

                    intent.putExtras(bundle);

                    ((Activity) context).startActivityForResult(intent, MenuActivity.RESULT_FOR_PHOTO_UPLOAD);
                }
            }
        });

        //Scroll to top on a fresh row of a new load (only Home's grid: the static view is Home's,
        //and null until Home is drawn); a recycled row leaves the user's scroll position alone
        if (context instanceof MenuActivity && convertView == null)
        ContestsFragment.scroll.fullScroll(ScrollView.FOCUS_UP);

        return row;

    }


    /**
     * Caches one row's child views between binds.
     */
    static class RecordHolder {
        TextView txtTitle;
        TextView txtLeftTime;
        ImageView imageItem;
        ImageView image_tag_new;
    }
}
