/*
 * Renders PersonItem rows: name, grouped mobile number, a photo or the default avatar, up to four
 * bank icons and a bookmark icon. Tapping the type area opens Show_People with the person id as
 * the string extra "id". Tapping the bookmark flips the item's flag, writes it through
 * PeopleDbHelper.setBookmark and redraws on success. The list itself is not requeried, so a row
 * unbookmarked while MainActivity's filter is "1" stays visible until that activity rebuilds the
 * adapter.
 */
package com.norsavan.book.accounting.people.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.people.activity.Show_People;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.PeopleViewHolder> {

    private Context context;
    private List<PersonItem> people;

    public PeopleAdapter(Context context, List<PersonItem> people) {
        this.context = context;
        this.people = people;
    }

    @Override
    public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.people_cardview, null);
        return new PeopleViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final PeopleViewHolder holder, final int position) {

        G.dpToPx(10);
        // Converts dp to pixels as dp times density plus 0.5, truncated to int. At density 2.0
        // this gives side 20, top 50 and bottom 60 pixels.
        final float densityMultiplier1 = context.getResources().getDisplayMetrics().density;
        final int padSide=(int) ((10 * densityMultiplier1) + 0.5f);
        final int padTop=(int) ((25 * densityMultiplier1) + 0.5f);
        final int padBot=(int) ((30 * densityMultiplier1) + 0.5f);

        // The first row gets the taller top padding and every other row gets the side value on
        // top. Bottom padding is reset to 0 each bind because holders are recycled.
        if(position==0)
        {
            holder.itemLayout.setPadding(padSide,padTop,padSide,0);
        }else
            holder.itemLayout.setPadding(padSide,padSide,padSide,0);

        // Only the last row of a list with at least four rows gets bottom padding. For example, in
        // a five-row list, position 4 gets padBot and a top of padSide.
        if(position==people.size()-1)
        {
            if(position>=3)
            {
                holder.itemLayout.setPadding(padSide,padSide,padSide,padBot);
            }
        }


        holder.nameFamily.setText(people.get(position).fullName);
        // Inserts " - " at index 4 and then at index 10 of the growing string, giving groups of 4,
        // 3 and the rest. For example "12345678901" becomes "1234 - 5678901" and then "1234 - 567
        // - 8901". Strings of four characters or fewer are unchanged, and mobile must be non-null.
        StringBuilder stringBuilder = new StringBuilder(people.get(position).mobile);
        for (int i = 0; i < stringBuilder.length(); i++) {
            if (i == 4)
                stringBuilder.insert(i, " - ");
            if (i == 10)
                stringBuilder.insert(i, " - ");
        }

        holder.mobile.setText(stringBuilder);

        // photoPath is a file name relative to the app's databases directory, and an empty string
        // selects the default avatar. BitmapFactory.decodeFile returns null for a file it cannot
        // read, which leaves the avatar empty.
        if (!people.get(position).photoPath.equals("")) {
            Bitmap dbitmap = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir + "/databases/" + people.get(position).photoPath);
            holder.avatar.setImageBitmap(dbitmap);
        } else {
            holder.avatar.setImageDrawable(holder.defaultAvatar);
        }

        // All four icons are hidden first so a recycled holder never shows the previous person's
        // banks. A null bankIds therefore shows none.
        holder.bank1Icon.setVisibility(View.GONE);
        holder.bank2Icon.setVisibility(View.GONE);
        holder.bank3Icon.setVisibility(View.GONE);
        holder.bank4Icon.setVisibility(View.GONE);

        if (people.get(position).bankIds != null) {
            // Splitting "" yields one empty element, so the equals("") checks keep Integer.valueOf
            // from parsing an empty string. Each id is 1-based into G.bankIcons, and ids beyond
            // the fourth are ignored. For example "3,7" shows G.bankIcons[2] and G.bankIcons[6]
            // and hides the other two icons.
            String[] ids=people.get(position).bankIds.split(",");

            if(ids.length>0 && !people.get(position).bankIds.equals("")) {
                holder.bank1Icon.setImageResource(G.bankIcons[Integer.valueOf(ids[0]) - 1]);
                holder.bank1Icon.setVisibility(View.VISIBLE);
            }
            else
                holder.bank1Icon.setVisibility(View.GONE);

            if(ids.length>1&& !people.get(position).bankIds.equals(""))
            {
                holder.bank2Icon.setImageResource(G.bankIcons[Integer.valueOf(ids[1]) - 1]);
                holder.bank2Icon.setVisibility(View.VISIBLE);
            }else
                holder.bank2Icon.setVisibility(View.GONE);

            if(ids.length>2 && !people.get(position).bankIds.equals("")){
                holder.bank3Icon.setImageResource(G.bankIcons[Integer.valueOf(ids[2]) - 1]);
                holder.bank3Icon.setVisibility(View.VISIBLE);
            }
            else
                holder.bank3Icon.setVisibility(View.GONE);

            if(ids.length>3 && !people.get(position).bankIds.equals(""))
            {
                holder.bank4Icon.setImageResource(G.bankIcons[Integer.valueOf(ids[3]) - 1]);
                holder.bank4Icon.setVisibility(View.VISIBLE);
            }else
                holder.bank4Icon.setVisibility(View.GONE);

        }

        // A value of 1 shows the marked icon; any other value shows the unmarked one.
        if(people.get(position).bookmarked==1)
            holder.bookmarkButton.setImageDrawable(G.appContext.getResources().getDrawable(R.drawable.mark_orang));
        else
            holder.bookmarkButton.setImageDrawable(G.appContext.getResources().getDrawable(R.drawable.unmark_orang));

        holder.typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The person id goes to Show_People as a string extra named "id".
               context.startActivity(new Intent(context, Show_People.class).putExtra("id",people.get(position).personId+""));
            }
        });
        holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory flag is flipped first and the new value written as a string. The
                // list is redrawn only when setBookmark returns true.
                if(people.get(position).bookmarked==1)
                    people.get(position).bookmarked=0;
                else
                    people.get(position).bookmarked=1;
                if (new PeopleDbHelper(context).setBookmark(people.get(position).personId+"" , people.get(position).bookmarked+"")) {
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    /**
     * Caches each row's views once per inflated card.
     */
    class PeopleViewHolder extends RecyclerView.ViewHolder {

        FrameLayout typeLayout, circle;
        CircleImageView avatar;
        Drawable defaultAvatar;
        TextView nameFamily, mobile;
        RelativeLayout itemLayout;
        ImageView bookmarkButton,bank1Icon,bank2Icon,bank3Icon,bank4Icon;

        public PeopleViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.btn_item);
            typeLayout = itemView.findViewById(R.id.btn_type);
            circle = itemView.findViewById(R.id.cir);
            avatar = itemView.findViewById(R.id.avatar_info_user);
            // The layout's original drawable is captured before any bind replaces it, so rows
            // without a photo can restore the placeholder.
            defaultAvatar = avatar.getDrawable();
            nameFamily = itemView.findViewById(R.id.namefamily);
            mobile = itemView.findViewById(R.id.mobile);
            bookmarkButton=itemView.findViewById(R.id.bookmark_btn);
            bank1Icon=itemView.findViewById(R.id.bank1);
            bank2Icon=itemView.findViewById(R.id.bank2);
            bank3Icon=itemView.findViewById(R.id.bank3);
            bank4Icon=itemView.findViewById(R.id.bank4);
        }
    }
}
