/*
 * Shows one row per conversation summary, newest first. Each row has a letter badge, a time, a
 * message count and, when the row is selected, a highlight and a delete button. The constructor
 * sorts the caller's list in place, so the caller also sees the new order. The selection is set
 * from outside through setSelectedIds, which replaces the whole set and rebinds every row. A tap
 * on delete hands the row's user key back through OnDeleteClick.
 */
package com.prirolix.whatsdelete.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirolix.whatsdelete.R;
import com.prirolix.whatsdelete.model.DataModel;
import com.prirolix.whatsdelete.other.Utilities;
import com.prirolix.whatsdelete.service.DbAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.Myviewholder> {
    private OnDeleteClick deleteListener;

    /**
     * User keys of the marked rows. A row whose key is in this list gets the highlight and the
     * delete button.
     */
    ArrayList<String> selectedIds = new ArrayList<>();


    ArrayList<DataModel> dataModels;
    Context context;
    DbAdapter dbAdapter;
    public HomeAdapter(Context context, ArrayList<DataModel> dataModels, OnDeleteClick onDeleteClick)
    {
        this.deleteListener=onDeleteClick;
        this.dataModels=dataModels;
        // Sorts in place by getTime in descending order. For example, times 100, 300, 200 become
        // 300, 200, 100, so position 0 is the newest.
        Collections.sort(dataModels,new TimeComparator());


        this.context=context;


    }

    @NonNull
    @Override
    public Myviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Myviewholder( LayoutInflater.from(context).inflate(R.layout.list_items_home,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull Myviewholder myviewholder, int position) {
        final DataModel dataModel=dataModels.get(position);
        myviewholder.nameText.setText(dataModel.getName());


        // A name that starts with a letter shows that letter on a coloured background. Any other
        // first character leaves the letter blank and shows a drawable instead. The name must not
        // be empty, because charAt(0) would throw.
        if(Character.isLetter(dataModel.getName().charAt(0))) {
            myviewholder.letterText.setText(String.valueOf(dataModel.getName().charAt(0)));
            myviewholder.round.setBackgroundResource(R.color.textselect_bg);
        }
        else
        {
            myviewholder.letterText.setText("");
            myviewholder.round.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.whatsapp));
        }

        myviewholder.timeText.setText( Utilities.getDate(Long.valueOf(dataModel.getTime())));
        // The database adapter is created and opened on the first bind and then reused by every
        // later bind.
        if (dbAdapter == null) {
            dbAdapter = new DbAdapter(context);
            dbAdapter.open();
        }

        // Both branches set the visibility and the background because holders are recycled.
        // Without the else, a row reused from a selected one would keep its highlight and its
        // delete button.
        if(selectedIds.contains(dataModel.getUserKey())){
            myviewholder.homeChatsLayout.setBackgroundColor(context.getResources().getColor(R.color.select_multi_bg));
            myviewholder.deleteButton.setVisibility(View.VISIBLE);
            myviewholder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the user key rather than the position, so the listener gets the key
                    // of the row that was bound.
                    deleteListener.onClick(dataModel.getUserKey());
                }
            });
        }else {
            myviewholder.deleteButton.setVisibility(View.GONE);
            myviewholder.homeChatsLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        String countText = dataModel.getCount() + " messages - ";
        myviewholder.countText.setText(countText);

        // Sets a listener that does nothing, which also makes the row clickable.
        myviewholder.fullLayout.setOnClickListener(new EmptyClickListener());
    }

    @Override
    public int getItemCount() {
        return dataModels.size();
    }

    /**
     * Keeps the caller's list by reference, then redraws every row so the highlights match the new
     * set.
     */
    public void setSelectedIds(ArrayList<String> userKeys){
        this.selectedIds=userKeys;
        notifyDataSetChanged();
    }

    /**
     * <h1>ViewHolder Class</h1>
     */
    public class Myviewholder extends RecyclerView.ViewHolder {
        protected TextView nameText;
        protected LinearLayout fullLayout;
        protected RelativeLayout homeChatsLayout;
        protected TextView timeText;
        protected TextView countText;
        protected RelativeLayout round;
        protected ImageButton deleteButton;
        protected TextView letterText;

        public Myviewholder(View view) {
            super(view);
            this.homeChatsLayout=view.findViewById(R.id.homeChatsLayout);
            this.deleteButton=view.findViewById(R.id.delete_button);
            this.nameText =  view.findViewById(R.id.textViewName);
            this.fullLayout = view.findViewById(R.id.layoutFull);
            this.timeText =  view.findViewById(R.id.timeHome);

            this.countText = view.findViewById(R.id.textNumberOfmsgs);
            this.letterText=view.findViewById(R.id.letterText);
            this.round=view.findViewById(R.id.round);
        }
    }



    class EmptyClickListener implements View.OnClickListener {
        public void onClick(View v) {

        }
    }
    /**
     * Callback for the delete button. It receives the user key of the tapped row.
     */
    public interface OnDeleteClick{
        public void onClick(String userKey);
    }

    /** Orders items newest first. */
    class TimeComparator implements Comparator<DataModel> {
        @Override
        public int compare(DataModel a, DataModel b) {
            // The arguments are compared in swapped order, which gives descending order. With
            // a=100 and b=300 the result is positive, so 300 sorts before 100.
            return b.getTime().compareTo(a.getTime());
        }

    }

}
